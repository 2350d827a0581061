/*
 * Config implementation with no loading behaviour: constructors ignore the file name, every lookup
 * returns null, false or zero, and both putAll methods do nothing. Only get(key, args) has logic,
 * the same null-argument and malformed-pattern handling as PropertyConfig, applied to the result
 * of get(key).
 */
package com.lordara.inibase.config;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class XMLConfig implements Config {
	
	
	public XMLConfig() { }
	public XMLConfig(String filename) { }
	
	public String get(String key) { return null; }
	public Properties getProperties() { return null; }
	public boolean getBoolean(String key) { return false; }
	public int getInt(String key) { return 0; }
	public long getLong(String key) { return 0; }
	public List getList(String key) { return null; }
	public void putAll(Map t) { return; }
	public void putAll(String filename) { return; }
	public Object getObject(String key) { return null; }
	public String get(String key, Object arg) {
		return this.get(key, new Object[] { arg });
	}
	public String get(String key, Object[] args) {
		String fmt = this.get(key);
		
			String value = null;
	        try {
	            // null arguments are formatted as the text "null"
	            Object[] newArgs = args;
	            // Null arguments become the text "null" in a clone made at the first null. A
	            // malformed pattern returns the pattern followed by " arg[i]=value" for each
	            // argument.
	            for (int i = 0; i < args.length; i++) {
	                if (args[i] == null) {
	                    if (newArgs == args)
	                        newArgs = (Object[]) args.clone();
	                       
	                    newArgs[i] = "null";
	                } 
	            }
	            value = MessageFormat.format(fmt, newArgs);
	        } catch (IllegalArgumentException ex) {
	            StringBuffer msgArgsBuff = new StringBuffer();
	            msgArgsBuff.append(fmt);
	            
	            for (int i = 0; i < args.length; i++)
	                msgArgsBuff.append(" arg[" + i + "]=" + args[i]);
	            value = msgArgsBuff.toString(); 
	        } 
	         
	        
	        return value; 
	}
	
	
}
