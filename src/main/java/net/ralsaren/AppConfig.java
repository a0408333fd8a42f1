/*
 * Holds the shared configuration. Configure sets up log4j from conf/log4j.properties and loads the
 * task, database and general property files into static fields, which the getters return.
 */
package net.ralsaren;

import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.log4j.PropertyConfigurator;

/**
 * Cấu hình ứng dụng
 */
public class AppConfig
{	
	public static final String LOG_CONFIG_FILE     = "conf/log4j.properties";
	public static final String DB_CONFIG_FILE      = "conf/database.properties";
	public static final String TASK_CONFIG_FILE    = "conf/task.properties";
	public static final String ALL_CONFIG_FILE     = "conf/config.properties";
    

	private static Props taskProps = null;
	private static Props dbProps = null;
	private static Props allProps = null;


	/**
	 * Returns null until Configure has loaded the task file.
	 */
	public static Props getTaskProps() {
		return taskProps;
	}

	public static Props getDbProps(){
		return dbProps;
	}
	
	public static Props getAllProps(){
		return allProps;
	}

	public static void Configure(){
		try {
			// Files load in the order task, database, general; if one fails, the ones after it
			// stay unloaded and their getters keep returning their old value, which is null at
			// first.
			PropertyConfigurator.configure(LOG_CONFIG_FILE);
			taskProps = Props.loadProperties(TASK_CONFIG_FILE);
			dbProps = Props.loadProperties(DB_CONFIG_FILE);
			allProps = Props.loadProperties(ALL_CONFIG_FILE);
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
		} 
	}

	public static void main(String[] args) {
	}

}
