/*
 * Loads a properties file into a commons-configuration object that reloads itself when the file
 * changes; loadProperties just calls loadFileProperties.
 */
package net.ralsaren;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

/**
 * Lớp cho phép nạp các thuộc tính khi khởi tạo chương trình
 */
public class Props extends PropertiesConfiguration
{
	
	public static Props loadFileProperties(String configFile) throws IOException, ConfigurationException 
	{
		Props props = new Props();

		File file = new File(configFile);
		// A missing file raises IOException, and the message gives only the file name, not its
		// path.
		if (file.exists()) {		
			props.setFile(file);
			props.setReloadingStrategy(new FileChangedReloadingStrategy());
			// Auto-save is off, so values changed in memory are not written back to the file.
			props.setAutoSave(false);
			props.load();
		} else {
			throw new IOException("Could not found properties file " + file.getName());
		}

		return props;
	}
	
	public static Props loadProperties(String filePath) 
		throws IOException, ConfigurationException 
	{
		return Props.loadFileProperties(filePath);
	}

	/**
	 * Trả về giá trị không thay đổi
	 */
	public static String parsePropertiesValue(String v){
		return v;
	}

	/**
	 * Loads the application configuration through AppConfig.Configure.
	 */
	public static void main(String[] args) throws IOException, ConfigurationException {
		AppConfig.Configure();
	}

}
