/*
 * Holds one conference-call detail record copied from a 13-field string array and writes it to
 * billing.cdr_pbxconf_detail. The constructor only copies fields. The insert happens inside
 * toString, which opens a pooled connection, trims the three times, inserts one row, commits, and
 * then returns the fields joined by commas. Each toString call therefore inserts another row, and
 * a failed insert throws instead of returning a string.
 */
package net.taldatec;

import java.sql.Connection;
import java.sql.PreparedStatement;

import net.db.DatabasePooling;

import org.apache.log4j.Logger;

public class CDR_PBXCONF {
	
	private String service_type = "";
	private String start_time = "";
	private String answered_time = "";
	private String end_time = "";
	private String a_number = "";
	private String b_number = "";
	private String c_number = "";
	private String call_id = "";
	private String direction = "";
	private long call_status = 0;
	private String number_of_participants = "";
	private String conference_called = "";
	private String company_id = "";
	
	/**
	 * Expects at least 13 elements in the order of the insert columns. Index 9 must parse as a
	 * long or NumberFormatException is thrown, and a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public CDR_PBXCONF(String [] arr ){
		service_type = arr[0];
		start_time = arr[1];
		answered_time = arr[2];
		end_time = arr[3];
		a_number = arr[4];
		b_number = arr[5];
		c_number = arr[6];
		call_id = arr[7];
		direction = arr[8];
		call_status = Long.parseLong(arr[9]);
		number_of_participants = arr[10];
		conference_called = arr[11];
		company_id = arr[12];
	}
	

	public String toString() {
		String start_time_ ="";
		String answered_time_ ="";
		String end_time_= "";
		Connection cn = null;
		PreparedStatement stmt = null;
		String sSQL="";
		try {

			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			// With auto-commit off, the row is kept only if the explicit commit after
			// executeUpdate runs.
			cn.setAutoCommit(false);
		
		//Convert Date
			if(!start_time.equals("")){
				start_time_ = start_time.substring(0,19).trim();
			}else{
				start_time_ = "";
			}
			
			if(!answered_time.equals("")){
				answered_time_ = answered_time.substring(0,19).trim();
			}else{
				answered_time_ = "";
			}
			if(!end_time.equals("")){
				end_time_ = end_time.substring(0,19).trim();
			}else{
				end_time_ = "";
			}
			

			sSQL="insert into billing.cdr_pbxconf_detail(SERVICE_TYPE" +
					",START_TIME" +
					",ANSWERED_TIME" +
					",END_TIME" +
					",A_NUMBER" +
					",B_NUMBER" +
					",C_NUMBER" +
					",CALL_ID" +
					",DIRECTION" +
					",CALL_STATUS" +
					",NUMBER_OF_PARTICIPANTS" +
					",CONFERENCE_CALLED" +
					",COMPANY_ID" +
					
					") values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, service_type);
			stmt.setString(2, start_time_);
			stmt.setString(3, answered_time_);
			stmt.setString(4, end_time_);
			stmt.setString(5, a_number);
			stmt.setString(6, b_number);
			stmt.setString(7, c_number);
			stmt.setString(8, call_id);
			stmt.setString(9, direction);
			stmt.setLong(10, call_status);
			stmt.setString(11, number_of_participants);
			stmt.setString(12, conference_called);
			stmt.setString(13, company_id);
			stmt.executeUpdate();
			
			cn.commit();
			stmt.close();
			cn.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("CDR PBXCONF:"+sSQL);
			throw new RuntimeException(e);
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		
		
		// Returned only after the insert succeeded, with the trimmed times.
		return service_type + "," 
				+start_time_ + "," 
				+answered_time_+ ","
				+end_time_ + ","
				+a_number +","
				+b_number+","
				+c_number + ","
				+call_id+ ","
				+direction+ ","
				+call_status + ","
				+number_of_participants+ ","
				+conference_called + ","
				+company_id ;
	}

}
