/*
 * Database helpers for the rating jobs. Each method borrows its own pooled connection, runs one
 * statement and closes the connection again in finally. Two methods ask stored functions for a
 * price, and the others read and write billing.filename_cdr, where a processed file's name and
 * content checksum are recorded so a later run can skip it. Counts come back as strings, and most
 * methods return an empty string when the query fails.
 */
package net.jalnevex;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.db.DatabasePooling;

import org.apache.log4j.Logger;

public class FixParams{
	public FixParams(){}
	/**
	 * Calls billing.get_price_voice with the call type and duration and returns its VARCHAR result
	 * as is. The out parameter sits at index 1 and is registered before execute, and the inputs
	 * take indexes 2 and 3.
	 */
	public String Get_CostVoice(long duration, String calltype){
		Connection cn = null;
		CallableStatement stmt = null;
		String result="";
		try{
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			String query = "{? = call billing.get_price_voice(?,?)}";
			stmt = cn.prepareCall(query);
			stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			stmt.setString(2, calltype);
			stmt.setLong(3, duration);
			stmt.execute();
			result = stmt.getString(1);		
			stmt.close();
			cn.close();
		}catch (Exception e){
			e.printStackTrace();
			Logger.getLogger("sql").info("Get CostVoice:"+e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return result;
	}
	
	/**
	 * Same call pattern as Get_CostVoice, but passes a company id to billing.get_price_voice_exp.
	 */
	public String Get_CostVoice_Exp(long duration, String company_id){
		Connection cn = null;
		CallableStatement stmt = null;
		String result="";
		try{
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			String query = "{? = call billing.get_price_voice_exp(?,?)}";
			stmt = cn.prepareCall(query);
			stmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			stmt.setString(2, company_id);
			stmt.setLong(3, duration);
			stmt.execute();
			result = stmt.getString(1);		
			stmt.close();
			cn.close();
		}catch (Exception e){
			e.printStackTrace();
			Logger.getLogger("sql").info("Get CostVoice Exp:"+e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return result;
	}
	
	public String check_file(String filename) {
		String result ="";
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			// count(1) without GROUP BY yields one row, so any value other than "0" means this
			// file name is already recorded.
			stmt = cn.prepareStatement("SELECT count(1) count_ FROM billing.filename_cdr WHERE FILE_NAME=?");
			stmt.setString(1, filename);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result=rs.getString("count_");
			}else{
				result="0";
			}
			cn.close();
			rs.close();
			stmt.close();
		}catch(Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("Voice Check File:"+e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		// Returns "" rather than "0" when the query throws, which a caller comparing with "0"
		// treats as already processed.
		return result;
	}
	
	/**
	 * Records a file name with its content checksum in one committed transaction. It returns "1"
	 * on success or the exception message otherwise, so callers compare against "1".
	 */
	public String Insert_data(String filename, String content){
		Connection cn = null;
		PreparedStatement stmt = null;
		try {
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			cn.setAutoCommit(false);
			// DATE_CREATE comes from the database clock, the same clock check_content compares
			// against.
			String sSQL = "insert into billing.filename_cdr(FILE_NAME, CONTENT, DATE_CREATE) values(?,?,sysdate())";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, filename);
			stmt.setString(2, content);
			stmt.executeUpdate();
			cn.commit();
			stmt.close();
			cn.close();
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("Voice Insert Data:"+e.getMessage());
			return e.getMessage();
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
	}
	/**
	 * Removes every row for the file name so the file counts as new again. It returns "1" even
	 * when the delete fails, since errors are only logged.
	 */
	public String Delete_FileName(String filename){
		Connection cn=null;
		PreparedStatement stmt=null;
		try{
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			cn.setAutoCommit(false);
			String sSQL = "delete from billing.filename_cdr where FILE_NAME=?";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, filename);
			stmt.executeUpdate();
			cn.commit();
			stmt.close();
			cn.close();
		}catch (Exception e){
			e.printStackTrace();
			Logger.getLogger("sql").info("Voice Delete FileName:"+e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return "1";
	}
	public String check_content(String content) {
		String result ="";
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			// Only rows whose DATE_CREATE day equals the database's current day count. For
			// example, a row with the same checksum created yesterday gives "0", so a copy under
			// another name is blocked only on the day the content was first recorded.
			stmt = cn.prepareStatement("SELECT count(1) count_ FROM billing.filename_cdr where CONTENT=? and date_format(DATE_CREATE,'%Y-%m-%d')= date_format(sysdate(), '%Y-%m-%d')");
			stmt.setString(1, content);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result=rs.getString("count_");
			}else{
				result="0";
			}
			cn.close();
			rs.close();
			stmt.close();
		}catch(Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("Voice Check Content:"+e.getMessage());
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		return result;
	}
}
