package com.lordara.cpv.util;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyUtil
{
    /**
     * Returns the boolean property value <code>name</code> of
     * <code>p</code>.  If the property value is <code>null</code>
     * return default. Otherwise, return boolean value of property
     * value by parsing.
     */
    public static boolean getBoolean(Properties p, String name, boolean dft)
    {
	String value = p.getProperty(name, null);
	if (value == null) {
	    return dft;
	} else {
	    // Anything but "true" in any case, such as "yes" or "1", gives false.
	    if("true".equalsIgnoreCase(value)) return true;
	    else return false;
	}
    }
    
    /**
     * Returns the int property value <code>name</code> of
     * <code>p</code>.  If the property value is <code>null</code> or
     * illegal format, return default.
     */
    public static int getInt(Properties p, String name, int dft)
    {
	String value = p.getProperty(name, null);
	if (value == null) {
	    return dft;
	} else {
	    try {
		// "0x1F" gives 31 and "#ff" gives 255. "0X", surrounding spaces or any unparsable text
		// fall back to dft.
		if( value.startsWith( "0x" ) ) {
		    return Integer.valueOf( value.substring(2), 16 ).intValue();
		}
		else if( value.startsWith( "#" ) ) {
		    return Integer.valueOf( value.substring(1), 16 ).intValue();
		}
		else {
		    return Integer.valueOf( value ).intValue();
		}
	    } catch (NumberFormatException e) {
		return dft;
	    }
	}
    }

    /**
     * Returns the String property value <code>name</code> of
     * <code>p</code>.  If the property value is <code>null</code>
     * return default. Otherwise, return string value of property
     * value by parsing.
     */
    public static String getString(Properties p, String name, String dft)
    {
	// An empty value is returned as is, not replaced by dft.
	String value = p.getProperty(name, null);
	if (value != null) {
	    return value;
	} else {
	    return dft;
	}
    }

    public static File getFile(Properties p, String name, File dft)
    {
	String value = p.getProperty(name, null);
	if (value != null) {
	    return new File(value);
	} else {
	    return dft;
	}
    }

    /**
     * Returns the String array property value <code>name</code> of
     * <code>p</code>.  If the property value is <code>null</code>
     * return default. Otherwise, return string array value of property
     * value by parsing.
     */
    public static String[] getStringArray(Properties p, String name, String[] dft)
    {
	String value = p.getProperty(name, null);
	if (value == null) {
	    return dft;
	}

	return parseStringArray(value);
    }

    /**
     * Return String array that is parsed string value with delimiter
     * '|'.
     */
    public static String[] parseStringArray(String value)
    {
	// Empty fields collapse: "a||b" gives {"a","b"}, and "" gives an empty array.
	StringTokenizer tok = new StringTokenizer(value, "|");
	String[] result = new String[ tok.countTokens() ];
	for (int i = 0; i < result.length; i++) {
	    result[i] = tok.nextToken();
	}

        return result;
    }

    /**
     * Return time duration that parsed be seconds.
     * ex. 30sec ==> 30, 2hour ==> 7200 
     */
    public static int parseDuration(String value)
    {
	// Whitespace-separated tokens are summed: "1hour 30min" gives 5400. A month counts as 30 days
	// and a year as 365 days. The number must touch its unit, because "30 sec" fails on "sec". Bad
	// numbers throw NumberFormatException. Totals above 2147483647 seconds wrap around in int.
	StringTokenizer tok = new StringTokenizer(value);
	int secs = 0;
	int n = 0;
	int multiple = 0;
	while(tok.hasMoreTokens()) {
	    String str = tok.nextToken();
	    if (str.endsWith("year"))  {
		multiple = 31536000;
		n = Integer.parseInt(str.substring(0, str.length()-"year".length()), 10);
	    }
	    else if (str.endsWith("month"))  {
		multiple = 2592000;
		n = Integer.parseInt(str.substring(0, str.length()-"month".length()), 10);
	    }
	    else if (str.endsWith("day"))  {
		multiple = 86400;
		n = Integer.parseInt(str.substring(0, str.length()-"day".length()), 10);
	    }
	    else if (str.endsWith("hour")) {
		multiple = 3600;
		n = Integer.parseInt(str.substring(0, str.length()-"hour".length()), 10);
	    }
	    else if (str.endsWith("min")) {
		multiple = 60;
		n = Integer.parseInt(str.substring(0, str.length()-"min".length()), 10);
	    }
	    else if (str.endsWith("sec")) {
		multiple = 1;
		n = Integer.parseInt(str.substring(0, str.length()-"sec".length()), 10);
	    }
	    else {
		multiple = 1;
		n = Integer.parseInt(str);
	    }
	    secs += n * multiple;
	}

	return secs;
    }

    /**
     * Returns the durating time in seconds of property <code>name</code> of
     * <code>p</code>.
     */
    public static int getDuration(Properties p, String name, int dft)
    {
	// Unlike getInt, a malformed value throws instead of returning dft.
	String value = p.getProperty(name, null);
	if (value == null) {
	    return dft;
	}
	
	return parseDuration(value);
    }
}
