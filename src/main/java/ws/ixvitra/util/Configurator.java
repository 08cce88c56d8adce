/*
 * Loads settings from the classpath resource /config.properties once, when the class is first
 * used, and serves them through static getters. The database getters read the fixed keys
 * DB_Driver, DB_URL, DB_USER and DB_PWD.
 */
package ws.ixvitra.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class Configurator {
	static Properties _props = new Properties();
	static Properties _log4jProps=new Properties();
	
	static{
		init();
	}
	final public static String getConfig(String key){
		return _props.getProperty(key);
	}
	final public static String getDBDriver(){
		return _props.getProperty("DB_Driver");
	}
	final public static String getDBURL(){
		return getConfig("DB_URL");
	}
	final public static String getDBUser(){
		return getConfig("DB_USER");		
	}
	final public static String getDBPWD(){
		return getConfig("DB_PWD");		
	}
	
	/**
	 * If load throws an IOException, the trace is printed and the properties stay as they were, so
	 * missing keys read as null.
	 */
	public static void init(){
		try {
			_props.load(Configurator.class.getResourceAsStream("/config.properties"));
		}  catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
}
