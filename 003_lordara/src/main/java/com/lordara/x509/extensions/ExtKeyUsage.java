package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extended key usage extension of X509v3 certificate extension.
 * It allows organizations to identify other usages of keys than the usages pre-defined 
 * in the KeyUsage extension definition. 
 * For example, it may occur that an organization wants to have a certificate used for TLS
 * web client authentication only.<p>

 * Its extension oid(OID) is "<i>2.5.29.37</i>".
 * The critical option of this   extension is defined to be set to <b>false</b>.<p>
 */
public class ExtKeyUsage extends Extension implements SettableExtension
{
	/**
	 * Dotted OID of the extension itself; the other constants are usage OIDs that may be placed in
	 * the usage list.
	 */
	public static final String	OID = "2.5.29.37";
	public static final String	SERVER_AUTH			= "1.3.6.1.5.5.7.3.1";
	public static final String	CLIENT_AUTH			= "1.3.6.1.5.5.7.3.2";
	public static final String	CODE_SIGNING		= "1.3.6.1.5.5.7.3.3";
	public static final String	EMAIL_PROTECTION	= "1.3.6.1.5.5.7.3.4";
	public static final String	IPSEC_END_SYSTEM	= "1.3.6.1.5.5.7.3.5";
	public static final String	IPSEC_TUNNEL		= "1.3.6.1.5.5.7.3.6";
	public static final String	IPSEC_USER			= "1.3.6.1.5.5.7.3.7";
	public static final String	TIME_STAMPING		= "1.3.6.1.5.5.7.3.8";
	public static final String	OCSP_SIGNING		= "1.3.6.1.5.5.7.3.9";
	public static final String	KISA_HSM			= "1.2.410.200004.10.1.2";	
	public static final String	ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";
	
	public static final ASN1OID anyExtendedKeyUsage
						= new ASN1OID(ANY_EXTENDED_KEY_USAGE);

	/* objectID list is maintained in a Vector. */ 
	private Vector		usages = new Vector();
	/**
	 * Maps the dotted OID string to its ASN1OID so membership tests need no scan. Adding the same
	 * OID twice appends it twice to usages, and so twice to the encoding, but leaves one map
	 * entry.
	 */
	private Hashtable	usagesByOid = new Hashtable();
	
	public ExtKeyUsage()
	{
		this(false);
	}
	
	public ExtKeyUsage(boolean critical)
	{
		super();
		setExtensionID(OID);
		setCritical(critical);
	}
	
	public ExtKeyUsage(byte[] value) throws ASN1Exception
	{
		this();
		
		// The input is copied so that later changes to the caller's array do not alter the stored
		// value.
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
	 * Checks whether the given usage is in the allowed set or not.
	 *  
	 * @return <b>true</b> if the usage is in this ExtendedKeyUsage's set.
	 * @param usage OID to be checked.
	 */	
	public boolean isProperUsage(ASN1OID usage)
	{
		Object obj;
	
		// Membership is tested against the map only, by the dotted string from get().
		obj = usagesByOid.get(usage.get());
		if (obj != null)
			return true;
		else
			return false;
	}

	/**
	 * Checks whether the given usage string is in the allowed set or not.
	 * <b>true</b> if the usage is in this ExtendedKeyUsage's set.
	 * @param usageStr string of OID or name of OID to be checked.
	 */	
	public boolean isProperUsage(String usageStr)
	{
		String	usage = usageStr;
		
		// Accepts a dotted OID or a dictionary name. An unknown name gives false rather than an
		// exception.
		if (!ASN1OID.isOID(usageStr))	{
			usage = OIDDictionary.getOIDbyName(usageStr);
			if (usage == null)
				return false;
		}
	
		Object	obj;

		obj = usagesByOid.get(usage);
		if (obj != null)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Tests whether a ASN1OID anyExtendedKeyUsage is contained in this set.
	 */
	public boolean containsAnyExtendedKeyUsage()
	{
		Object obj = usagesByOid.get(anyExtendedKeyUsage.get());
	
		if (obj != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Adds new usage to the usage set.
	 */	
	public void addUsage(ASN1OID usage)
	{
		usages.addElement(usage);
		usagesByOid.put(usage.get(), usage);
	}

	/**
	 * Adds new usage to the usage set.
	 * An usage can be OID or a name that the OIDDictionary understand. 
	 */
	public void addUsage(String usage)
	{
		String oid_str = usage;

		// Unlike isProperUsage, an unknown name here throws IllegalArgumentException.
		if(!ASN1OID.isOID(usage))		{
			oid_str = OIDDictionary.getOIDbyName(usage);

			if (oid_str == null)
				throw new IllegalArgumentException("Invalid Object Identifier : " + usage);	
		}
		
		modified = true;
		addUsage(new ASN1OID(oid_str));
	}
	
	
	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder	enc = new DEREncoder();
		int oldIndex = enc.encodeSequenceOf();

		// Encoding follows insertion order of usages, duplicates included.
		Enumeration e = usages.elements();
		
		while (e.hasMoreElements()){
			ASN1OID use = (ASN1OID)e.nextElement();
			enc.encodeObjectIdentifier(use);
		}
		
		enc.endOf(oldIndex);
		
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(extVal);
		int unwrappedLength;
		usages.removeAllElements();

		unwrappedLength = dec.decodeSequenceOf();
		
		while (!dec.endOf(unwrappedLength))	{
			ASN1OID use = dec.decodeObjectIdentifier();
			usages.addElement(use);
			usagesByOid.put(use.get(), use);
		}
	}
	
	protected boolean shouldOmitted()
	{
		// With no usages the extension is left out rather than encoded as an empty SEQUENCE.
		if (usages.size() == 0)
			return true;
		
		return false;
	}
	
	public boolean loadExtension(boolean critical, String initializeData, X509Certificate cert)
	{
		setCritical(critical);

		// Tokens are split on whitespace or commas, so "serverAuth, clientAuth" yields two usages.
		StringTokenizer stk = new StringTokenizer(initializeData, "\t\n\r\f, ");
		String aUsage = null;

		while (stk.hasMoreTokens()) {
			aUsage = stk.nextToken();
	
			String	usage = aUsage; 
			if (!ASN1OID.isOID(aUsage))		{
				usage = OIDDictionary.getOIDbyName(aUsage);

				// Unknown names are skipped silently, so one bad token does not reject the rest.
				if(usage == null)
					continue;
			}
	
			addUsage(usage);
		}
	
		// Returns false when no token resolved, for example on an empty or blank string.
		if (usages.size() <= 0)
			return false;

		return true;
	}	
	
	public void toString(StringBuffer buf, int nSpaces)
	{
		indent(buf, nSpaces);
		buf.append("X509v3 Extended Key Usage:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');

		indent(buf, nSpaces+1);

		if(usages.size()==0)
			buf.append("<empty>");
		else
			for(int i=0; i<usages.size(); i++){
				buf.append(((ASN1OID)usages.elementAt(i)).getName());
				
				// The separator goes only between entries, never after the last.
				if(i < usages.size()-1){
					buf.append(',');
					buf.append(' ');
				}
			}
		
		buf.append('\n');
	}
}
