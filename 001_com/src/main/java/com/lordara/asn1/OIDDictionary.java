/*
 * Keeps process-wide lookup tables between OID strings, human-readable names and category codes,
 * filled from properties resources. The static initializer loads OIDDictionary.properties next to
 * the class. Further resources can be merged with loadDictionary, with later entries overwriting
 * earlier ones for the same key. getOIDbyName, getNamebyOID and getCategorybyOID only read the
 * tables.
 */
package com.lordara.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This dictionary contains mapping between OID to human readable string. Users
 * can load each dictionary from a property file. The static initializer of this
 * class tries to load the default dictionary from a resource next to the class.
 *
 */
public class OIDDictionary implements OIDCategory {
	/**
	 * Name to OID, including aliases, so several names can map to one OID.
	 */
	private static Hashtable name2id = new Hashtable();
	private static Hashtable id2name = new Hashtable();
	/**
	 * OID to category code, taken from '<' markers.
	 */
	private static Hashtable id2category = new Hashtable();
    /**
     * Cached class used as the resource base by the one-argument loadDictionary.
     */
    static Class dictionaryClass;

    static {
        try{
            loadDictionary("OIDDictionary.properties");
        }catch(Exception ex) {
            // Failures here only print a message; a missing resource raises nothing and leaves the
            // tables empty.
            System.err.println("Failed to load default OID Dictionary");
        }
    }
    
    public static void loadDictionary(String prop) throws Exception {
        Class c = dictionaryClass;
        if(c == null) {
            try{
                c = Class.forName("com.lordara.asn1.OIDDictionary");
            }catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            dictionaryClass = c;
        }
        loadDictionary(c, prop);
    }

    /**
     * load Human-readable OID <-> OID mapping information from a property resource
     */
    public static synchronized void loadDictionary(Class provider, String prop)
        throws Exception {
        // Resolved relative to the provider class; a null stream leaves dict empty, so nothing is
        // added.
        InputStream is =
            provider.getResourceAsStream(prop);
        Properties dict = new Properties();
        
        if(is != null) {
            try{
                dict.load(is);
                is.close();
            }catch(Exception e){}
        }

        // Each key is an OID and its value a colon-separated list: the first token is the primary
        // name, and later tokens are aliases or '<' category markers. For example, Foo:Bar:<A maps
        // the OID to Foo, maps both Foo and Bar to the OID, and sets category 0.
        for(Enumeration e = dict.propertyNames();
            e.hasMoreElements(); ) {
            String oid = (String)e.nextElement();
            String names = dict.getProperty(oid);
            StringTokenizer st = new StringTokenizer(names, ":");

            if(st.hasMoreTokens()) {
                String name = st.nextToken();
                id2name.put(oid, name);
                name2id.put(name, oid);
            }

            while(st.hasMoreTokens()) {
                String name = st.nextToken();
                // The character after '<' selects a fixed category code; an unknown letter stores
                // -1.
                if(name.charAt(0)=='<') {
                    // category marker, e.g. "<A"
                    char t = name.charAt(1);
                    int rt;
                    if     (t=='A') rt = 0;
                    else if(t=='E') rt = 2;
                    else if(t=='C') rt = 1;
                    else if(t=='S') rt = 6;
                    else if(t=='H') rt = 3;
                    else if(t=='M') rt = 5;
                    else if(t=='K') rt = 4;
                    else rt = -1;
                    id2category.put(oid, new Integer(rt));
                } else {
                    name2id.put(name, oid);
                }
            }
        }
    }

	public static String getOIDbyName(String name) {
		return (String)name2id.get(name);
	}

	public static String getNamebyOID(String oid) {
		return (String)id2name.get(oid);
	}

	public static int getCategorybyOID(String oid) {
        Integer i = (Integer)id2category.get(oid);

        // -1 both when no marker was loaded and when the marker letter was unknown.
        if(i == null) return -1;

        return i.intValue();
	}
}
