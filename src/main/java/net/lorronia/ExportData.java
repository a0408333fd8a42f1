/*
 * Exports query results to comma-separated text files. run reads the output directory and file
 * extension from conf/config.properties into static fields and then calls init. init runs each SQL
 * text listed with STATUS=1 in billing.config_run_sql, in ID order, and writes the rows of each to
 * its own file. run must set outDir and endWith before init runs, because init builds the file
 * paths from them.
 */
package net.lorronia;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import net.ralsaren.Props;
import net.db.DatabasePooling;
import net.utils.Utility;
import net.utils.VNCharacterUtils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ExportData
{
	private static String outDir;
	private static String endWith;

	public ExportData() {
	}

	public void init() {
		String name_func = "", sql_ = "";
		String file_name = "";
		
		Connection cn = null;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			String date_ = Utility.getDateTime("yyyy-MM-dd.HH");
			String part_ = Utility.getDateTimeBefore("MMyyyy");
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("SELECT * FROM billing.config_run_sql WHERE STATUS=1 ORDER BY ID");
			while (rs.next()) {
				name_func = VNCharacterUtils.removeAccent(rs.getString("NAME"));
				sql_ = rs.getString("SQL");
				file_name = rs.getString("FILE_NAME");
				System.out.println("-----Bat dau thuc hien: " + name_func);
				Statement pstmt = cn.createStatement();
				// Each $part$ token becomes "p" plus the MMyyyy string, so "PARTITION($part$)"
				// names a partition spelled p followed by those six digits.
				sql_ = sql_.replace("$part$", "p"+part_);
				ResultSet rs_ = pstmt.executeQuery(sql_);
				// outDir is joined with no separator and needs its own trailing slash; for
				// example, outDir "out/", FILE_NAME "sales" and endWith "csv" give out/sales_
				// followed by the yyyy-MM-dd.HH stamp and .csv.
				String path_ = outDir + file_name + "_" + date_ + "." + endWith;
				Logger.getLogger("sql").info("ExportData:" + file_name + "_" + date_ + "." + endWith + "|" + sql_);
				FileWriter writer = new FileWriter(path_);
				// The writer is closed even when writing fails; the exception still ends the loop,
				// so later entries are not exported.
				try {
					writeToFile(writer, rs_);
				} finally {
					writer.close();
				}
				pstmt.close();
				rs_.close();
				System.out.println("-----Ket qua thuc hien: " + name_func);
			}

			stmt.close();
			rs.close();
			cn.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
	}

	private String writeToFile(FileWriter outfile, ResultSet resultSet)
					throws SQLException, IOException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		while (resultSet.next()) {
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < columnCount; j++) {
				// Each column is written with getString and a comma, so SQL NULL shows as the text
				// null; the last comma is removed before the newline.
				sb.append(resultSet.getString(j + 1) + ",");
			}
			String s = sb.replace(sb.length() - 1, sb.length(), "")
							.toString();
			outfile.write(s + "\n");
		}

		return "1";
	}

	public void run()
	{
		try {
			PropertyConfigurator.configure("conf/log4j.properties");
			Props props = Props.loadProperties("conf/config.properties");
			outDir = props.getString("outDirExp");
			endWith = props.getString("endFileExp");
			init();
		} catch (Exception e) {
		}
	}
}
