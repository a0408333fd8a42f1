/*
 * Hands out JDBC connections for one database backend, picked by the IdentifyDB key in a
 * properties file. A static initializer runs init on conf/database.properties when the class
 * loads, so all instances share the same static data sources, and setDBConfigFile runs init again
 * on another file. For Oracle, init builds one OracleDataSource per id listed in database-id, and
 * getConnection looks it up by id. For any other value it builds a single MysqlDataSource, which
 * every getConnection call uses.
 */
package net.db;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import net.ralsaren.Props;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Kết nối quản lý đến một csdl xác định 
 */
public class DatabasePooling
{
	Log logger = LogFactory.getLog(DatabasePooling.class);
	private final static String DB_CONFIG_FILE      = "conf/database.properties";
	/**
	 * Kept across init calls, unlike odsList, so ids loaded from an earlier file stay here after
	 * setDBConfigFile.
	 */
	private static Hashtable<String, DBParameters> dbNameList = new Hashtable<String, DBParameters>();
	private static Hashtable <String, OracleDataSource> odsList;
	/**
	 * Compared with "oracle" after lowercasing, so "Oracle" or "ORACLE" select the Oracle branch
	 * and any other value selects MySQL.
	 */
	private static String IdentifyDB;
	
	private static String mysql_url;
	private static String mysql_username;
	private static String mysql_password;
	private static MysqlDataSource mds = null;

	
	

	static {		
		// Runs once when the class loads; checked exceptions inside init are only printed, which
		// leaves IdentifyDB and the data sources unset for later calls.
		init(DB_CONFIG_FILE);
	}
	
	private static void init(String configFile) {
		try {
			
			 // A new map on each call, so data sources from a file loaded earlier are dropped.
			 odsList = new Hashtable <String, OracleDataSource>();

			Props props = Props.loadProperties(configFile);
			IdentifyDB = props.getString("IdentifyDB");
			
			if(IdentifyDB.toLowerCase().equals("oracle"))
			{
				String[] dbIDLst = props.getStringArray("database-id");
	
				for (int i = 0; i <= dbIDLst.length - 1; i++) {
					// Each setting is read from keys prefixed by the id; for example, id "default"
					// reads default.user, default.url, default.max-limit and so on.
					DBParameters dbs = new DBParameters(dbIDLst[i], props
							.getString(dbIDLst[i] + ".type"), props
							.getString(dbIDLst[i] + ".user"), props
							.getString(dbIDLst[i] + ".password"), props
							.getString(dbIDLst[i] + ".url"), props
							.getString(dbIDLst[i] + ".cache-name"), props
							.getString(dbIDLst[i] + ".min-limit"), props
							.getString(dbIDLst[i] + ".max-limit"), props
							.getString(dbIDLst[i] + ".initial-limit"), props
							.getString(dbIDLst[i] + ".connection-wait-timeout"), props
							.getString(dbIDLst[i] + ".validate-connection"));
					/*
					 * First Check to see if this databaseid already exists in the hashtable:
					 */
					if(dbNameList.containsValue(dbs.getDbID())) {
						return;
					}

					dbNameList.put(dbs.getDbID(), dbs);

					OracleDataSource ods = new OracleDataSource();
					ods.setURL(dbs.getUrl());

					ods.setUser(dbs.getUser());
					ods.setPassword(dbs.getPassword());
					ods.setConnectionCachingEnabled(false);

					Properties cacheProps = new Properties();
					// Limits and timeouts are passed on as the raw strings read from the config
					// file.
					cacheProps.setProperty("MinLimit", dbs.getMinLimit());
					cacheProps.setProperty("MaxLimit", dbs.getMaxLimit());
					cacheProps.setProperty("InitialLimit", dbs.getInitialLimit());
					cacheProps.setProperty("ConnectionWaitTimeout",	dbs.getConnectionWaitTimeout());
					cacheProps.setProperty("ValidateConnection", dbs.getValidateConnection());

					ods.setConnectionCacheProperties(cacheProps);

					odsList.put(dbs.getDbID(), ods);
				}
			}
			else
			{
				//mysql
				mysql_url = props.getString("mysql_url");
				mysql_username = props.getString("mysql_username");
				mysql_password = props.getString("mysql_password");
				
				// Only the three mysql_ keys are read in this branch, and database-id is ignored.
				makeMySQLDataSource();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void makeMySQLDataSource() throws SQLException {
		mds = new MysqlDataSource();
		
		mds.setURL(mysql_url);
		mds.setUser(mysql_username);
		mds.setPassword(mysql_password);
		
		mds.setConnectTimeout(80);
		mds.getAutoReconnectForPools();
	    mds.setAutoReconnect(true);
	}

	public static void setDBConfigFile(String dbConfigFile) {
		init(dbConfigFile);
	}
	
	/**
	 * Lấy kết nối đến csdl mặc định
	 * 
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		if(IdentifyDB.toLowerCase().equals("oracle"))
		{
			// Needs an id named "default" in database-id; otherwise get returns null and this line
			// throws NullPointerException.
			return odsList.get("default").getConnection();
		}
		else
		{
			// Rebuilds the MySQL source from the stored settings if init never created it.
			if(mds==null) makeMySQLDataSource();
			
			return mds.getConnection();
		}
	}

	/**
	 * Lấy kết nối đến csdl có id tương ứng
	 * 
	 * @param dbID
	 * @return
	 * @throws SQLException
	 */
	public Connection getConnection(String dbID) throws SQLException 
	{
		if(IdentifyDB.toLowerCase().equals("oracle"))
		{
			return odsList.get(dbID).getConnection();
		}
		else{
			// Under MySQL the dbID argument is not used.
			if(mds==null) makeMySQLDataSource();
			
			return mds.getConnection();
		}
	} 
	
	public boolean isExists(String dbID) {
		// Looks only in the Oracle map, so it returns false for every id when MySQL is selected.
		return odsList.containsKey(dbID);		
	}
	
	public static void listCacheInfos() throws SQLException {
		// Only gets the Oracle cache manager instance; nothing is listed or printed.
		OracleConnectionCacheManager.getConnectionCacheManagerInstance();
	}
	
	/**
	 * Đóng kết nối
	 */
	public boolean close(String dbName){
		// Returns true whether or not closing worked, because SQLException is only printed.
		try{	
			if(IdentifyDB.toLowerCase().equals("oracle"))
				odsList.get(dbName).close();	
			else
				mds.getConnection().close();
		} 
		catch(SQLException e){
			e.printStackTrace();
		}

		return true;
	}

	public static void main(String[] args) throws IOException {
		
		try{
			// Opens and closes a connection to "default" ten times and prints the step number
			// before and after each open.
			DatabasePooling me = new DatabasePooling();		
			for(int i=0; i<10 ; i++){
					
				System.out.println("step :" + i);
				
				//Test cac ket noi mac dinh
				java.sql.Connection  c = me.getConnection("default");
				System.out.println("step :" + i);
				c.close();
			}
		
		
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
