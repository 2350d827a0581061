/*
 * Builds Config objects by type and remembers the most recently built one for getCurrentConfig.
 * Every getConfig call constructs a new object, and getCurrentConfig returns null until one has
 * been built.
 */
package com.lordara.inibase.config;

public class ConfigFactory {
	
	private static ConfigFactory factory = null;
	
	protected Config currentConfigureObj = null;
	
	private ConfigFactory(){};
	
	public static synchronized ConfigFactory getInstance() {
		if (factory == null) {
			factory = new ConfigFactory();
		}
		return factory;
	}
	
	public static final int PROPERTIES = 0;
	public static final int XML = 1;
	public synchronized static Config getConfig(int type, String fileName) throws ConfigException {
		
		if (factory == null) {
			factory = new ConfigFactory();
		}
		
		// Any type above PROPERTIES, not only XML, selects XMLConfig; zero or negative values
		// select PropertyConfig.
		if (type > PROPERTIES) {
			factory.currentConfigureObj = new XMLConfig(fileName);
			return factory.currentConfigureObj;
		} else {
			factory.currentConfigureObj = new PropertyConfig(fileName);
			return factory.currentConfigureObj;
		}
	}
	
	public synchronized static Config getPropertyConfig(String fileName) throws ConfigException {
		
		return getConfig(PROPERTIES, fileName);
	}
	
	public synchronized static Config getXMLConfig(String fileName) throws ConfigException {
		return getConfig(XML, fileName);
	}
	
	public static Config getCurrentConfig() {
		return getInstance().currentConfigureObj;
	}
}
