/*
 * Keeps static lookup tables between mechanism ids and names, plus the operation flags and
 * key-size range of each mechanism, all filled from properties resources. The static initializer
 * loads the default resource once, and loadDictionary can add more later. Every lookup reads the
 * same shared tables, so a later load overwrites earlier entries with the same id or name.
 */
package com.lordara.pkcs.pkcs11.jce;

import com.lordara.pkcs.pkcs11.PKCS11Constants;
import com.lordara.pkcs.pkcs11.data.CK_MECHANISM;
import com.lordara.pki.INISAFEPKI;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class JCEMechanismDictionary
	implements PKCS11Constants
{
	private static Hashtable	name2id;
	private static Hashtable	id2name;
	private static Hashtable	id2function;
	private static Hashtable	id2keylen;
	private static long [] idlist;
	static Class	providerClass;

	private static class KeyLen {
		public KeyLen(long min,long max){
			this.min=min;
			this.max=max;
		}
		public long min;
		public long max;
	}
	static {
		name2id = new Hashtable();
		id2name = new Hashtable();
		id2function = new Hashtable();
		id2keylen = new Hashtable();
		idlist = null;
		try 
			{ 
				loadDictionary("JCEMechanismDictionary.properties"); 
			}
		catch (Exception ex) 
			{ 
				System.err.println("Failed to load default Mechanism Dictionary"); 
			}
	}
	
	/**
	 * Resolves the resource relative to this class's own package unless providerClass already
	 * holds another class.
	 */
	public static void loadDictionary(String prop) throws Exception
	{
		Class			c;
		
		c = providerClass;

		if (c == null)
		{
			try { c = Class.forName("com.lordara.pkcs.pkcs11.jce.JCEMechanismDictionary"); }
			catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }

			providerClass = c;
		}
		
		loadDictionary(c, prop);
	}

	public static synchronized void loadDictionary(Class provider, String prop) throws Exception 
	{
		InputStream is;
		Properties	dict;
		Enumeration e;
		String		id;
		String		names;
		StringTokenizer		st;
		String		name;
		long		rt;

		is = provider.getResourceAsStream(prop);
		
		dict = new Properties();
		// A missing resource or a failed read leaves dict empty or partly filled without any
		// error, and the loop below then adds nothing or only what was read.
		if (is != null)
		{
			try { dict.load(is); }
			catch (Exception ex) { }
			finally
			{
				if (is != null) {
					is.close();
				}
			}
		}

		e = dict.propertyNames();

		// Each key is a hex mechanism id and each value a colon-separated list: the name, then
		// operation codes and an optional <min,max> key-size token. For example
		// 1=NAME:EN:DE:<512,4096> maps id 1 to NAME with CKF_ENCRYPT|CKF_DECRYPT and sizes 512 to
		// 4096. A key that is not hex throws NumberFormatException out of this method.
		while (e.hasMoreElements()) {
			id = (String)e.nextElement();
			names = dict.getProperty(id);
			st = new StringTokenizer(names,":");
			if (st.hasMoreTokens()) {
				name =  st.nextToken();
				// A name of none skips the whole entry, so that id gets no name, flags or key
				// sizes.
				if (name.equals("none")) {
					continue;
				}

				id2name.put(Long.valueOf(id,16),name);
				name2id.put(name,Long.valueOf(id,16));
			}
			// Unknown codes are ignored; an empty value gives the id flags 0 but no name.
			rt = 0L;
			while (st.hasMoreTokens()) {
				name =  st.nextToken();
				if (name.equals("EN")) {
					rt |= CKF_ENCRYPT;
				} else if (name.equals("DE")) {
					rt |= CKF_DECRYPT;
				} else if (name.equals("DI")) {
					rt |= CKF_DIGEST;
				} else if (name.equals("SI")) {
					rt |= CKF_SIGN;
				} else if (name.equals("SR")) {
					rt |= CKF_SIGN_RECOVER;
				} else if (name.equals("VE")) {
					rt |= CKF_VERIFY;
				} else if (name.equals("VR")) {
					rt |= CKF_VERIFY_RECOVER;
				} else if (name.equals("GE")) {
					rt |= CKF_GENERATE; 
				} else if (name.equals("GK")) {
					rt |= CKF_GENERATE_KEY_PAIR; 
				} else if (name.equals("WR")) {
					rt |= CKF_WRAP; 
				} else if (name.equals("UW")) {
					rt |= CKF_UNWRAP; 
				} else if (name.equals("DR")) {
					rt |= CKF_DERIVE; 
				} else if (name.charAt(0)=='<') { /* key size */
					int idx;
					long min,max;
					idx=name.indexOf(',');
					if (idx>0) {
						min = Long.parseLong(name.substring(1,idx));
						max = Long.parseLong(name.substring(idx+1,name.indexOf('>')));
						id2keylen.put(Long.valueOf(id,16),new KeyLen(min,max));
					}
				}
			}
			id2function.put(Long.valueOf(id,16),new Long(rt));

		}

		// The first load sizes idlist to id2name. Later loads keep the old ids and append every
		// key now in id2name after them, in Hashtable order.
		int idx=0;
		e = id2name.keys();
		if (idlist == null) {
			idlist = new long[id2name.size()];
		} else {
			long[] tempIdList = new long[idlist.length+id2name.size()];
			System.arraycopy(idlist,0,tempIdList,0,idlist.length);
			idx = idlist.length;
			idlist = tempIdList;
		}
		while (e.hasMoreElements()) {
			idlist[idx++] = ((Long)(e.nextElement())).longValue();
		}
	}
	
	/**
	 * Returns -1 when the id had no key-size token; whether a line is printed depends on
	 * INISAFEPKI's isPrint setting.
	 */
	public static long getMinKey(long mid) {
		KeyLen keylen = (KeyLen)(id2keylen.get(new Long(mid)));
		if (keylen==null) {
			if(INISAFEPKI.getInstance().isPrint){System.out.println("getMinKey:"+mid);}
			return -1L;
		}
		return keylen.min;
	}
	public static long getMaxKey(long mid) {
		KeyLen keylen = (KeyLen)(id2keylen.get(new Long(mid)));
		if (keylen==null) {
			if(INISAFEPKI.getInstance().isPrint){System.out.println("getMaxKey:"+mid);}
			return -1L;
		}
		return keylen.max;
	}
	public static long[] getIDList () {
		return idlist;
	}

	public static String getNamebyMechanism(CK_MECHANISM MH)
	{
		return (getNamebyID (MH.type));
	}
	public static String getNamebyID (long mid)
	{

		return ((String)id2name.get(new Long(mid)));
	}

	/**
	 * Returns the bit mask built from the operation codes, or -1 for an id with no entry.
	 */
	public static long getFunctionality(long mid)
	{
		Long	l;
		
		l = (Long) id2function.get(new Long(mid));
		if (l == null)
			return -1L;
		else
			return l.longValue();
	}

	/**
	 * Because an unknown id yields -1 with all bits set, this returns true for such an id whenever
	 * flags is nonzero.
	 */
	public static boolean hasFunctionality(long mid, long flags)
	{
		if ((getFunctionality(mid) & flags) != 0)
			return true;
		else
			return false;
	}

	/**
		Does nothing itself; calling it makes sure the class is initialized, so the default
		Mechanism Dictionary has been loaded by the static initializer.
	*/
	public static void load()
	{
	}
}
