/*
 * Translates inilog4j.* properties into log4j.* properties and hands them to log4j's
 * PropertyConfigurator; the file overload loads the file first and reports read failures on
 * standard error instead of throwing.
 */
package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * "inilog4j." 로 시작하는 설정으로 로거를 설정한다. 키와 값은 log4j 1.x 의 것과 같고,
 * com.lordara.inibase.logger 의 Appender/Layout 이름은 log4j 의 같은 이름 클래스로 읽는다.
 */
public class PropertyConfigurator {

	private static final String PREFIX = "inilog4j.";
	private static final String PACKAGE = "com.lordara.inibase.logger.";

	public static void configure(Properties properties) {
		Properties log4j = new Properties();
		Enumeration keys = properties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Keys without the prefix are dropped, so other settings in the same file are ignored.
			if (!key.startsWith(PREFIX)) {
				continue;
			}
			String value = properties.getProperty(key).trim();
			// Class names in this package are rewritten to org.apache.log4j; for example
			// com.lordara.inibase.logger.ConsoleAppender becomes org.apache.log4j.ConsoleAppender.
			if (value.startsWith(PACKAGE)) {
				value = "org.apache.log4j." + value.substring(PACKAGE.length());
			}
			int comma = value.indexOf(',');
			String first = (comma < 0 ? value : value.substring(0, comma)).trim();
			// "NOTICE, A1" becomes "NOTICE#com.lordara.inibase.logger.Level, A1", so log4j calls
			// Level.toLevel to resolve the custom level and keeps the appender list.
			if (first.equalsIgnoreCase("NOTICE")) {
				value = "NOTICE#" + Level.class.getName() + (comma < 0 ? "" : value.substring(comma));
			}
			// The prefix is swapped; for example inilog4j.rootLogger becomes log4j.rootLogger.
			log4j.setProperty("log4j." + key.substring(PREFIX.length()), value);
		}
		org.apache.log4j.PropertyConfigurator.configure(log4j);
	}

	public static void configure(String configFileName) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(configFileName);
			properties.load(in);
		} catch (IOException e) {
			System.err.println("inilog4j: could not read configuration file [" + configFileName + "]: " + e);
			// On a missing or unreadable file, nothing is configured.
			return;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		configure(properties);
	}
}
