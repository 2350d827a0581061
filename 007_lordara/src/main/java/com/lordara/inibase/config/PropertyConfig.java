/*
 * Reads a properties file, from the given path or else from the class path directories, and
 * answers typed lookups from it. The table and the load bookkeeping are static, so every
 * PropertyConfig instance reads and writes the same Properties object. Loading a file merges its
 * keys into that table, and keys from earlier loads stay. A repeated load of the same name skips
 * reading when the file's modification time still matches the last read.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyConfig implements Config {
	private static Properties s_p = new Properties();
	/**
	 * Aliases the static table rather than copying it, so putAll on one instance is visible
	 * through all of them.
	 */
	private Properties p = s_p ;
	
	/**
	 * s_lastModified holds the last read file's modification time, sg_file the name last asked
	 * for, and fn_file the absolute path last read; zero means nothing has been read yet.
	 */
	private static long s_lastModified = 0;
	
	private static String sg_file = null;
	private static String fn_file = null;
	
	private final static String DEFAULT_CONFIG_FILE = "jenga.properties";
	
	public static final String DELIM = ",";

	public PropertyConfig() throws ConfigException {
		fn_file = loadConfigure(DEFAULT_CONFIG_FILE);
	}
	
	public PropertyConfig(String filename) throws ConfigException {
		if (filename == null || filename.length() < 1)
			throw new ConfigException("Construct Argument is NULL");
		fn_file = loadConfigure(filename);
	}

	private String loadConfigure(String fname) throws ConfigException {
		File f = new File(fname);
		
		// The cached absolute path is checked instead of the requested name, because a file found
		// through the class path is stored under its absolute path.
		if (s_lastModified > 0 && sg_file.equals(fname)) {
			f = new File(fn_file);
			if ( f.exists() && f.lastModified() == s_lastModified)
				return fn_file;
				
			if (f.exists() && f.canRead())
				return readConfigure(f);
		}
		
		sg_file = fname;
		
		if (f.exists() && f.canRead())
			return readConfigure(f);
		
		// fall back to looking for the file in the class path directories
		String cpath = System.getProperty("java.class.path");
		String separator = System.getProperty("path.separator");
		String fsepa = System.getProperty("file.separator");
		
		StringTokenizer st = new StringTokenizer(cpath, separator);
		while (st.hasMoreTokens()) {
			String sfn = st.nextToken();
			// For an archive entry such as lib/app.jar, the directory holding it, lib, is
			// searched. An archive entry with no separator is skipped.
			if (sfn.endsWith(".zip") || sfn.endsWith(".jar")) {
				int idx = sfn.lastIndexOf(fsepa);
				if (idx == -1)
					continue;
				f = new File(sfn.substring(0, idx));
			} else {
				f = new File(sfn);
			}

			if (f.isDirectory()) {
				sfn = f.getAbsolutePath();
				if (!sfn.endsWith(fsepa))
					sfn += fsepa;
				f = new File(sfn, fname);
				if (f.isFile() && f.canRead()) {
					return readConfigure(f);
				}
			}
		}

		// Returns null when no readable file was found, and the constructor stores that null in
		// fn_file.
		return null;
	}
	
	private String readConfigure(File f) throws ConfigException {
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(f));
			// load adds to the existing table without clearing it.
			p.load(bis);
			s_lastModified = f.lastModified();
			fn_file = f.getAbsolutePath();
			return fn_file;
		} catch (FileNotFoundException fe) {
			throw new ConfigException("Properties File Not Found!", fe);
		} catch (IOException ie) {
			throw new ConfigException("Properties load InputStream Error Occurence!", ie);
		} finally {
			try { if (bis != null) bis.close(); } catch (Exception ig) {}
		}
	}
	
	public String get(String key) {
		return p.getProperty(key);
	}
	
	public String get(String key, String defaultValue) {
		// Only absent keys fall back; a key present with an empty value returns the empty string.
		return get(key) == null ? defaultValue : get(key);
	}
	
	public java.util.Properties getProperties() {
		return p;
	}
	
	public boolean getBoolean(String key) throws ConfigException {
		
		boolean bool = false;
		
		try {
			// Boolean(String) gives true only for "true" in any letter case; a missing key or any
			// other text gives false.
			bool = new Boolean(p.getProperty(key)).booleanValue(); 
			return bool;
		} catch (Exception e) {
			throw new ConfigException("Illegal Boolean Key : "+key, e);
		}
	}
	
	public int getInt(String key) throws ConfigException {
		
		int n = -1;
		try {
			// A missing key reaches parseInt as null and, like non-numeric text, is rethrown as
			// ConfigException.
			n = Integer.parseInt(p.getProperty(key));
			return n;
		} catch (Exception e) {
			throw new ConfigException("Illegal Integer Key : "+key, e);
		}
	}
	
	public long getLong(String key) throws ConfigException {
		
		long l = -1;
		try {
			l = Long.parseLong(p.getProperty(key));
			return l;
		} catch (Exception e) {
			throw new ConfigException("Illegal Long Key : "+key, e);
		}
	}
	
	public void list(PrintStream out) {
		p.list(out);
	}
	
	public void list(PrintWriter out) {
		p.list(out);
	}
	
	public Enumeration propertyNames() {
		return p.propertyNames();
	}
	
	public List getList(String key) {
		
		String val = this.get(key);
		
		if (val == null || val.length() <= 0)
			return null;
		
		List l = new ArrayList();
		// StringTokenizer skips empty tokens, so "a, b,,c" yields [a, b, c].
		StringTokenizer st = new StringTokenizer(val, DELIM);
		while (st.hasMoreTokens()) {
			l.add(st.nextToken().trim());
		}
		return l;
	}
	
	public void putAll(Map t) {
		p.putAll(t);
	}
	
	public void putAll(String filename) throws ConfigException {
		
		BufferedInputStream bis = null;
		// This local table shadows the field, so the file is parsed on its own before being
		// merged. Its keys overwrite ones already present.
		Properties p = new Properties();
		
		try {
			bis = new BufferedInputStream(new FileInputStream(filename));
			p.load(bis);
			putAll(p);
		} catch (FileNotFoundException fe) {
			throw new ConfigException("Properties File Not Found!", fe);
		} catch (IOException ie) {
			throw new ConfigException("Properties load InputStream Error Occurence!", ie);
		} finally {
			try { if (bis != null) bis.close(); } catch (Exception ig) {}
		}
	}
	
	public Object getObject(String key) {
		return p.get(key);
	}
	
	public String get(String key, Object arg) {
		return this.get(key, new Object[] { arg });
	}
	
	public String get(String key, Object[] args) {
		String fmt = this.get(key);
		
			String value = null;
	        try {
	            // null arguments are formatted as the text "null"
	            Object[] newArgs = args;
	            // The array is cloned only at the first null, so the caller's array is never
	            // changed.
	            for (int i = 0; i < args.length; i++) {
	                if (args[i] == null) {
	                    if (newArgs == args)
	                        newArgs = (Object[]) args.clone();
	                       
	                    newArgs[i] = "null";
	                } 
	            }
	            value = MessageFormat.format(fmt, newArgs);
	        } catch (IllegalArgumentException ex) {
	            // On a malformed pattern the raw pattern is returned with each argument appended,
	            // for example " arg[0]=x".
	            StringBuffer msgArgsBuff = new StringBuffer();
	            msgArgsBuff.append(fmt);
	            
	            for (int i = 0; i < args.length; i++)
	                msgArgsBuff.append(" arg[" + i + "]=" + args[i]);
	            value = msgArgsBuff.toString(); 
	        } 
	         
	        
	        return value; 
	}
}
