/*
 * Runs each stored procedure listed with STATUS=1 in billing.config_run_datasynthesis, in PRIORITY
 * order, and passes each one the same MMyyyy period string. run first sets up log4j from
 * conf/log4j.properties and then calls init, which logs each call and prints whether the procedure
 * reported "OK".
 */
package net.lorronia;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.db.DatabasePooling;
import net.utils.Utility;
import net.utils.VNCharacterUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DataSynthesis
{
	public DataSynthesis() {
		
	}
	
	public void init()
	{
		String func= "";
		String name_func="";
		String result ="";
		
		Connection cn = null;
		ResultSet rs = null;
		Statement stmt = null;
		CallableStatement stmt_func = null;

		try {

			String s_mmyyyy = Utility.getDateTimeBefore("MMyyyy");
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM billing.config_run_datasynthesis WHERE STATUS=1 ORDER BY PRIORITY");
			while (rs.next()) {
				func = rs.getString("FUNC");
				name_func = VNCharacterUtils.removeAccent(rs.getString("NAME"));
				System.out.println("-----Bat dau thuc hien '" + name_func+"': "+func);
				
				// FUNC goes into the call escape unchanged, so it must hold the procedure name and
				// a ? for parameter 1; for example, "proc_x(?)" gives "{call proc_x(?)}".
				String query = "{call " +func+"}";
				stmt_func = cn.prepareCall(query);
				stmt_func.setString(1, s_mmyyyy);
				stmt_func.execute();
				// Column 1 of the first row of the procedure's result set carries its status: "OK"
				// prints success, and any other text is printed as it is.
				stmt_func.getResultSet().next();
				result = stmt_func.getResultSet().getString(1);
				Logger.getLogger("sql").info("DataSynthesis:" + query + "\n");
				if(result.equals("OK")){
					System.out.println("-----Ket qua thuc hien '" + name_func+ "': Thanh cong");
				}
				else{
					System.out.println("-----Ket qua thuc hien '" + name_func+ "': " +result);
				}
				stmt_func.close();
			}

			stmt.close();
			rs.close();
			cn.close();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("Err DataSynthesis:" + e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
	}

	public void run() {
		try {
			PropertyConfigurator.configure("conf/log4j.properties");
			// Any exception from the logging setup or from init is dropped without output.
			init();
		} catch (Exception e) {
		}
	}
}
