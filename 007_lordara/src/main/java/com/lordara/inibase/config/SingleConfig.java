/*
 * Process-wide holder of one Properties table with static lookups. The table is filled by
 * getInstance(Properties) or getInstance(String). The no-argument getInstance, which every static
 * getter calls, creates an empty holder if none exists. Once a table is set, later loading calls
 * return the existing holder and ignore their argument, so the first successful load wins. Before
 * that, lookups return null and getInt throws.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class SingleConfig {
	
	private static SingleConfig singleConfig = null;
	
	private Properties props = null;
	
	public final static String DELIM = ",";
	
	private SingleConfig() {}
	
	private SingleConfig(Properties props) throws ConfigException {
		// Empty tables are rejected as well as null.
		if (props == null || props.size() < 1)
			throw new ConfigException("Constructor Argument is NULL");
		
		this.props = props;
	}
	
	private SingleConfig(String fileName) throws ConfigException {
		if (fileName == null || fileName.length() < 1)
			throw new ConfigException("Constructor Argument is NULL");
		
		loadConfigure(fileName);
	}

	public synchronized static SingleConfig getInstance() {
		
		if (singleConfig == null) {
			singleConfig = new SingleConfig();
		}
		
		return singleConfig;
	}
	
	public synchronized static SingleConfig getInstance(Properties props) throws ConfigException {
		
		// An instance created by the no-argument getInstance has no table, so it is replaced here.
		if (singleConfig == null || singleConfig.props == null) {
			singleConfig = new SingleConfig(props);
		}
		
		return singleConfig;
	}
	
	public synchronized static SingleConfig getInstance(String fileName) throws ConfigException {
		
		if (singleConfig == null || singleConfig.props == null) {
			singleConfig = new SingleConfig(fileName);
		}
		
		return singleConfig;
	}
	
	private void loadConfigure(String fileName) throws ConfigException {
		
		File file = new File(fileName);
		
		// Checked first so that a missing or unreadable file gets a message naming the path.
		if (!file.exists() || !file.canRead()) {
			throw new ConfigException("Can't Read File! so, Checking access policy in ["+fileName+"]");
		}
		
		BufferedInputStream bis = null;
		
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			props = new Properties(); 
			props.load(bis);
		} catch (FileNotFoundException fe) {
			throw new ConfigException("Properties File Not Found!", fe);
		} catch (IOException ie) {
			throw new ConfigException("Properties load InputStream Error Occurence!", ie);
		} finally {
			try { if (bis != null) bis.close(); } catch (Exception ig) {}
		}
	}
	
	public static java.util.Properties getProperties() {
		return getInstance().props;
	}

	public static String get(String key) {
		
		String value = null;
		
		SingleConfig config = getInstance();
		if (config != null) {
			Properties prop = config.props;
			if (prop != null) {
				value = prop.getProperty(key);
			}
		}
		
		return value;
	}
	
	public static String get(String key, String defaultValue) {
		// Only absent keys fall back; an empty value is returned as is.
		return get(key) == null ? defaultValue : get(key);
	}
	
	public static boolean getBoolean(String key) {
		
		boolean bool = false;
		
		try {
			bool = new Boolean(get(key)).booleanValue(); 
			return bool;
		} catch (Exception e) {
			throw new IllegalArgumentException("Illegal Boolean Key : "+key);
		}
	}
	
	public static int getInt(String key) {
		
		int n = -1;
		
		try {
			n = Integer.parseInt(get(key));
			return n;
		} catch (Exception e) {
			// A missing key or non-numeric text ends here. The exception is unchecked and the
			// parse error is not attached.
			throw new IllegalArgumentException("Illegal Integer Key : "+key);
		}
	}
	
	public static void list(PrintStream out) {
		SingleConfig config = getInstance();
		if (config != null) {
			Properties prop = config.props;
			// Nothing is printed when no table is loaded or the stream is null.
			if (prop != null && out != null) {
				prop.list(out);
			}
		}
	}
	
	public static void list(PrintWriter out) {
		SingleConfig config = getInstance();
		if (config != null) {
			Properties prop = config.props;
			if (prop != null) {
				prop.list(out);
			}
		}		
	}
	
	public static Enumeration propertyNames() {
		Enumeration e = null;
		
		SingleConfig config = getInstance();
		if (config != null) {
			Properties prop = config.props;
			if (prop != null) {
				e = prop.propertyNames();
			}
		}
		
		// Null when no table has been loaded.
		return e;
	}
	
	public static List getList(String key) {
		
		String val = get(key);
		
		if (val == null || val.length() <= 0)
			return null;
		
		List list = new ArrayList();
		
		// Empty tokens are skipped and each piece is trimmed, so "a, b,,c" yields [a, b, c].
		StringTokenizer st = new StringTokenizer(val, DELIM);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		
		return list;
	}	
	
}
