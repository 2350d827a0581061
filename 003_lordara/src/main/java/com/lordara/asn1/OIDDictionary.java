package com.lordara.asn1;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class provides a dictionary for OID-related attributes (name,
 * category,...).  Category is defined in the interface <a href="
 * OIDCategory">Category</a>. When a class in this package is first
 * loaded, OIDDictionary.properties in this package (com.lordara.asn1
 * package) will be loaded. This package has a default dictionary file
 * name as OIDDictionary.properties.  This name can be changed by using
 * <code>loadDictionary(String name)</code> static method. All properties
 * will be updated when a dictionary file is reloaded.
 */
public class OIDDictionary implements OIDCategory
{

    private static Hashtable nameToOid = new Hashtable();

    private static Hashtable oidToName = new Hashtable();

    private static Hashtable oidToCategory = new Hashtable();

    private static java.lang.Class dictionaryClass;

    /**
     * A failure here leaves the maps empty rather than failing class loading.
     */
    static
    {
        try
        {
            loadDictionary("OIDDictionary.properties");
        }
        catch (Exception e)
        {
            System.err.println("Failed to load default OID Dictionary");
        }
    }

    /**
     * This loads a dictionary file to load OID associated
     * dictionaries.  If given file does not exist, it simply makes an
     * EMPTY DICTIONARY. <b>So be careful !</b> Even if there was no
     * exception caught, you should check if something went
     * wrong. This method recognize following entries in dictionary file.
     * <ul>
     * <li><code> oid=token1:token2:...:tokenN </code>, where token1 is the
     * OID's name, and token2~n are further aliases. The
     * name and aliases can be used to find OID by aliased name.
     * <li>Among the tokens, you can write down <code>&lt;T&gt;</code>,
     * where T in {A,C,E,S,H,M,K}, to associate Category.
     * </ul>
     */
    public static void loadDictionary(String filename)
            throws Exception
    {

        Class clazz;
        // Resolving the resource through this class makes a relative file name refer to the
        // com.lordara.asn1 package.
        if (dictionaryClass == null)
        {
            dictionaryClass = classForName("com.lordara.asn1.OIDDictionary");
        }
        clazz = dictionaryClass;

        loadDictionary(clazz, filename);
    }

    /**
     * Entries are merged into the existing maps, which are never cleared, so entries absent from a
     * reloaded file keep their old values. A missing resource adds nothing and throws nothing.
     */
    public synchronized static void loadDictionary(Class clazz,
                                                   String filename)
            throws Exception
    {
        InputStream fis = clazz.getResourceAsStream(filename);
        Properties props = new Properties();
        if (fis != null)
        {
            try
            {
                // Read errors are swallowed, so whatever properties were read before the error are
                // still applied.
                props.load(fis);
                fis.close();
            }
            catch (Exception e)
            {
            }
        }
        Enumeration oids = props.propertyNames();
        String oid, names, name;
        char cat;
        String token;
        StringTokenizer sttoken;
        while (oids.hasMoreElements())
        {
            oid = (String) oids.nextElement();
            names = props.getProperty(oid);
            sttoken = new StringTokenizer(names, ":");
            if (sttoken.hasMoreTokens())
            {
                // The first token is the primary name and the only one returned by getNamebyOID.
                name = sttoken.nextToken();
                oidToName.put(oid, name);
                nameToOid.put(name, oid);
            }
            // name and alias
            while (sttoken.hasMoreTokens())
            {
                token = sttoken.nextToken();
                // A token starting with '<' sets the category from its second character; an
                // unknown letter maps to UNKNOWN, and when there are several such tokens the last
                // one wins.
                if (token.charAt(0) == '<')
                { // category
                    cat = token.charAt(1);
                    int actual;
                    if (cat == 'A')
                    {
                        actual = ATTRIBUTE;
                    }
                    else if (cat == 'E')
                    {
                        actual = EXTENSION;
                    }
                    else if (cat == 'C')
                    {
                        actual = CIPHER;
                    }
                    else if (cat == 'S')
                    {
                        actual = SIGNATURE;
                    }
                    else if (cat == 'H')
                    {
                        actual = HASH;
                    }
                    else if (cat == 'M')
                    {
                        actual = MAC;
                    }
                    else if (cat == 'K')
                    {
                        actual = KEY;
                    }
                    else
                    {
                        actual = UNKNOWN;
                    }

                    oidToCategory.put(oid, new Integer(actual));
                }
                else
                {
                    // Aliases map to the OID only by name. When several OIDs share an alias, the
                    // one kept depends on the Properties enumeration order.
                    nameToOid.put(token, oid);
                }
            }
        }
    }


    /**
     * This enables to find an OID by a name (or alias).
     */
    public static String getOIDbyName(String key)
    {
        return (String) nameToOid.get(key);
    }

    /**
     * This enables to find a name by an OID.
     */
    public static String getNamebyOID(String oid)
    {
        return (String) oidToName.get(oid);
    }

    /**
     * This enables to find a category by an OID.
     */
    public static int getCategorybyOID(String oid)
    {
        // An OID without a category token reports UNKNOWN.
        Integer i = (Integer) oidToCategory.get(oid);
        if (i == null)
        {
            return UNKNOWN;
        }
        else
        {
            return i.intValue();
        }
    }

    /**
     * Loads a class, turning a missing class into an error.
     * @param className the class name to load
     * @return the loaded class.
     */
    private static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an error carrying the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(
                    e);
        }
    }

}
