/*
 * Holds the connection settings of one database as plain strings, set once by the constructor and
 * afterwards only read back through the getters, since there are no setters.
 */
package net.db;

/**
 * Các tham số kết nối của một csdl Oracle, đọc từ conf/database.properties
 */
public class DBParameters
{
	private String dbID;
	private String user;
	private String password;
	private String url;
	/**
	 * The pool limits, wait timeout and validate flag stay as the text given; nothing here
	 * converts them to numbers or checks their range.
	 */
	private String minLimit;
	private String maxLimit;
	private String initialLimit;
	private String connectionWaitTimeout;
	private String validateConnection;

	/**
	 * Every argument is a String, so swapping two of them still compiles and stores the wrong
	 * value in the wrong field; keep the order exactly as declared.
	 */
	public DBParameters(String dbID, String type, String user, String password, String url,
			String cacheName, String minLimit, String maxLimit, String initialLimit,
			String connectionWaitTimeout, String validateConnection) {
		this.dbID = dbID;
		this.user = user;
		this.password = password;
		this.url = url;
		this.minLimit = minLimit;
		this.maxLimit = maxLimit;
		this.initialLimit = initialLimit;
		this.connectionWaitTimeout = connectionWaitTimeout;
		this.validateConnection = validateConnection;
	}

	public String getDbID() {
		return dbID;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public String getMinLimit() {
		return minLimit;
	}

	public String getMaxLimit() {
		return maxLimit;
	}

	public String getInitialLimit() {
		return initialLimit;
	}

	public String getConnectionWaitTimeout() {
		return connectionWaitTimeout;
	}

	public String getValidateConnection() {
		return validateConnection;
	}
}
