/*
 * Holds one voice-call detail record picked out of a split string array and writes it to
 * billing.cdr_voice_detail. The constructor reads selected indices, parses the counters and
 * derives pocket_used. The getters and setters let other code read call details and fill in money,
 * pocket_beyond and pocket_status, which stay 0 until set. toString inserts all 27 values,
 * commits, and only then returns them joined by commas. The setters must therefore be called
 * before toString for their values to be stored, and each call inserts another row.
 */
package net.taldatec;

import java.sql.Connection;
import java.sql.PreparedStatement;

import net.db.DatabasePooling;

import org.apache.log4j.Logger;

public class CDR_VOICE {

	private int pocket_status = 0;
	private long pocket_beyond = 0;

	private String service_type = "";
	private String scenario="";
	private String subs_type = "";
	private String call_type = "";
	private String office_hours = "";
	private String payer = "";
	private String a_number = "";
	private String b_number = "";
	private String event_start_time = "";
	private String event_answer_time = "";
	private String event_end_time = "";
	private long counter_value_before = 0;	
	private long counter_value_after = 0;
	private long counter_limit = 0;
	private long total_used_units = 0;
	private String application_serverid = "";
	private String lac = "";
	private String pocket_of_minutes = "";
	private String subscription_plan_name = "";
	private long pocket_of_minutes_before = 0;
	private long pocket_of_minutes_after = 0;
	private long pocket_used;
	private long money;
	private String company_id = ""; 
	private String forwarded_to_prepaid = "";

	/**
	 * Needs an array of at least 41 elements, of which indices 7, 16 to 18, 20 to 23, 25 to 33 and
	 * 36 are not read. Indices 12 to 15, 37 and 38 must parse as longs or NumberFormatException is
	 * thrown.
	 */
	public CDR_VOICE(String [] arr ){
		service_type = arr[0];
		scenario = arr[1];
		subs_type = arr[2];
		call_type = arr[3];
		office_hours = arr[4];
		payer = arr[5];
		a_number = arr[6];
		b_number = arr[8];
		event_start_time = arr[9];
		event_answer_time = arr[10];
		event_end_time = arr[11];
		total_used_units =  Long.parseLong(arr[12]);

		counter_value_before =  Long.parseLong(arr[13]);
		counter_value_after = Long.parseLong(arr[14]);
		counter_limit= Long.parseLong(arr[15]);
		application_serverid = arr[19];
		lac = arr[24];
		pocket_of_minutes= arr[34];
		
		subscription_plan_name = arr[35];
		pocket_of_minutes_before = Long.parseLong(arr[37]);
		pocket_of_minutes_after =Long.parseLong(arr[38]);
		// This is the change in the pocket counter during the call: a before value of 100 and an
		// after value of 130 give 30, and a counter that went down gives a negative value.
		pocket_used = pocket_of_minutes_after-pocket_of_minutes_before;
		company_id = arr[39];
		forwarded_to_prepaid = arr[40];

	}

	public String getCallType() {
		return call_type;
	}

	public String getCalled() {
		return b_number;
	}

	/**
	 * Returns the same field as getPocketUsed, so after setPocketUsed both report the new value
	 * rather than the derived difference.
	 */
	public long getDuration() {
		return pocket_used;
	}

	public String getOfficeHour() {
		return office_hours;
	}

	public String getPocketOfMinutes() {
		return pocket_of_minutes;
	}
	
	public long getPocketOfMinutesBefore() {
		return pocket_of_minutes_before;
	}
	
	public long getPocketUsed() {
		return pocket_used;
	}
	public String getCompanyId() {
		return company_id;
	}
	/**
	 * The value is stored only through the insert in toString; there is no getter for it.
	 */
	public void setMoney(long money_){
		this.money = money_;
	}
	public void setPocketUsed(long pocket_used_) {
		this.pocket_used = pocket_used_;
	}

	
	public void setPocketBeyond(long pocket_beyond_) {
		this.pocket_beyond = pocket_beyond_;
	}



	public void setPocketStatus(int pocket_status_) {
		this.pocket_status = pocket_status_;
	}

	public String toString() {
		Connection cn = null;
		PreparedStatement stmt = null;
		String sSQL="";
		try {

			DatabasePooling pool = new DatabasePooling();
			cn = pool.getConnection();
			// With auto-commit off, nothing is kept unless the commit after executeUpdate runs.
			cn.setAutoCommit(false);
			
			sSQL="insert into billing.cdr_voice_detail(SERVICE_TYPE" +
					",SCENARIO" +
					",SUBS_TYPE" +
					",CALL_TYPE" +
					",OFFICE_HOURS" +
					",PAYER" +
					",A_NUMBER" +
					",B_NUMBER" +
					",EVENT_START_TIME" +
					",EVENT_ANSWER_TIME" +
					",EVENT_END_TIME" + 
					",TOTAL_USED_UNITS" +
					",COUNTER_VALUE_BEFORE" +
					",COUNTER_VALUE_AFTER" +
					",COUNTER_LIMIT" +
					",APPLICATION_SERVERID" +
					",LAC"+
					",POCKET_OF_MINUTES" +
					",SUBSCRIPTION_PLAN_NAME" +
					",POCKET_OF_MINUTES_BEFOR" +
					",POCKET_OF_MINUTES_AFTER" +
					",POCKET_USED" +
					",POCKET_BEYOND" +
					",POCKET_STATUS" +
					",MONEY" +
					",COMPANY_ID" +
					",FORWARDED_TO_PREPAID)" +
								" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = cn.prepareStatement(sSQL);
			stmt.setString(1, service_type);
			stmt.setString(2, scenario);
			stmt.setString(3, subs_type);
			stmt.setString(4, call_type);
			stmt.setString(5, office_hours);
			stmt.setString(6, payer);
			stmt.setString(7, a_number);
			stmt.setString(8, b_number);
			// Unlike CDR_PBXCONF, there is no empty check here. A time shorter than 19 characters
			// throws, the catch below logs it and throws it on, and no row is inserted.
			stmt.setString(9, event_start_time.substring(0,19).trim());
			stmt.setString(10, event_answer_time.substring(0,19).trim());
			stmt.setString(11, event_end_time.substring(0,19).trim());
			stmt.setLong(12, total_used_units);
			stmt.setLong(13, counter_value_before);
			stmt.setLong(14, counter_value_after);
			stmt.setLong(15, counter_limit);
			stmt.setString(16, application_serverid);
			stmt.setString(17, lac);
			stmt.setString(18, pocket_of_minutes);
			stmt.setString(19, subscription_plan_name);
			stmt.setLong(20, pocket_of_minutes_before);
			stmt.setLong(21, pocket_of_minutes_after);
			// Parameters 20 to 22 hold the before and after counters plus the derived or
			// overridden pocket_used, so the stored row keeps both the inputs and the result.
			stmt.setLong(22, pocket_used);
			stmt.setLong(23, pocket_beyond);
			stmt.setInt(24, pocket_status);
			stmt.setLong(25, money);
			stmt.setString(26, company_id);
			stmt.setString(27, forwarded_to_prepaid);
			stmt.executeUpdate();
			
			cn.commit();
			stmt.close();
			cn.close();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger("sql").info("CDR Voice:"+sSQL);
			throw new RuntimeException(e);
		} finally {
			try { if (cn != null) cn.close(); } catch (Exception e) { }
		}
		
		
		// The returned times are the raw field values, not the 19-character trimmed forms that
		// were inserted.
		return  service_type + "," 
				+scenario+ "," 
				+subs_type + ","
				+call_type + ","
				+office_hours +","
				+payer+"," 
				+a_number +","
				+b_number+","
				+event_start_time+","
				+event_answer_time+","
				+event_end_time +","
				+total_used_units +","
				+counter_value_before+ ","
				+counter_value_after + ","
				+counter_limit+ ","
				+application_serverid + ","
				+lac+ ","
				+pocket_of_minutes+ ","
				+subscription_plan_name+ ","
				+pocket_of_minutes_before+ ","
				+pocket_of_minutes_after + ","
				+pocket_used+ ","
				+pocket_beyond + ","
				+pocket_status+ ","
				+money + ","
				+company_id + ","
				+forwarded_to_prepaid;
	}

}
