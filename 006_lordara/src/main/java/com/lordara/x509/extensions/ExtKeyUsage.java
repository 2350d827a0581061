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
	X.509 Extension.<br>

	This class abstracts the function of Extended Key Usage <br>extension of X.509 Certificate.<br>

*/

public class ExtKeyUsage
	extends Extension implements SettableExtension {
	/** Object Identifier of Certificate Extension */
	public static final String OID = "2.5.29.37";

	/** Object Identifier of Server Authentication Extended Key Usage */
	public static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";

	/** Object Identifier of Client Authentication Extended Key Usage */
	public static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";

	/** Object Identifier of Code Signing Extended Key Usage */
	public static final String CODE_SIGNING = "1.3.6.1.5.5.7.3.3";

	/** Object Identifier of Email Protection Extended Key Usage */
	public static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";

	/** Object Identifier of IPSec End System Extended Key Usage */
	public static final String IPSEC_END_SYSTEM = "1.3.6.1.5.5.7.3.5";

	/** Object Identifier of IPSec Tunnel Extended Key Usage */
	public static final String IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";

	/** Object Identifier of IPSec User Extended Key Usage */
	public static final String IPSEC_USER = "1.3.6.1.5.5.7.3.7";

	/** Object Identifier of Time Stamping Extended Key Usage */
	public static final String TIME_STAMPING = "1.3.6.1.5.5.7.3.8";

	/** Object Identifier of OCSP Signing Extended Key Usage */
	public static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";

	/** Object Identifier of Kisa HSM Extended Key Usage */
	public static final String KISA_HSM = "1.2.410.200004.10.1.2";

	/** Object Identifier of Any Extended Key Usage */
	public static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";

	/** Object Identifier of Any Extended Key Usage */
	public static final ASN1OID anyExtendedKeyUsage = new ASN1OID(ANY_EXTENDED_KEY_USAGE);


	/** contains all ASN1OID objects */
	private Vector ids = new Vector();

	/** maps OID strings to their ASN1OID objects */
	private Hashtable lookup = new Hashtable();

	/**
		Create generic Extended Key Usage extension.
		Extended Key Usage extension will have no usage info on creation.
	*/
	public ExtKeyUsage () {
		this(false);
	}

	/**
		Create generic Extended Key Usage extension with specified criticality.
		Extended Key Usage extension will have no usage info on creation.
		@param	critical true if this extension is critical extension.
					false otherwise.
	*/
	public ExtKeyUsage(boolean critical) {
		setExtensionID (OID);
		setCritical (critical);
	}

	/**
		Create Extended Key Usage extension object from extension value.
		@param	value byte encoded value of this extension
		@exception ASN1Exception if there is any decoding problem
	*/

	public ExtKeyUsage(byte[] value)
	throws ASN1Exception {
		// Chaining to this() sets the extension OID and a non-critical flag before the value is
		// decoded, so the decoded usages land in a fully set up object.
		this();
		// The array is cloned so later changes to the caller's array cannot alter the stored
		// encoding.
		extVal = (byte[])value.clone();
		decodeExtValue0();
	}

	/**
		Check if the specified key usage OID is set on this extension.
		@param	usage object identifier of usage to check
		@return true if and only if the specified usage is set
	*/

	public boolean isProperUsage(ASN1OID usage) {
		// Matches this exact OID only. A list holding anyExtendedKeyUsage does not make other
		// usages match here, so callers check containsAnyExtendedKeyUsage separately.
		return lookup.get(usage.get()) != null;
	}

	/**
		Check if the specified key usage OID is set on this extension.
		@param	noid object identifier string of usage to check
		@return true if and only if the specified usage is set
	*/

	public boolean isProperUsage(String noid) {
		String id = noid;

		// A string not in dotted OID form is looked up as a dictionary name. An unknown name
		// answers false here, while addUsage throws for it.
		if (!ASN1OID.isOID(id)) {
			id = OIDDictionary.getOIDbyName(noid);
			if (id == null)
				return false;
		}

		return lookup.get (id) != null;
	}

	/**
	 * Check if this extended key usage has anyExtendedKeyUsage OID.
	 * @return true if and only if anyExtendedKeyUsage OID is set on this extension.
	 */
	public boolean containsAnyExtendedKeyUsage () {
		return lookup.get(anyExtendedKeyUsage.get()) != null;
	}

	/**
		Add the specified key usage object identifier to extension.
		@param	usage object identifier of usage to add.
	*/

	public void addUsage(ASN1OID usage) {
		// There is no duplicate check: adding the same OID twice keeps two entries in ids, and
		// both are encoded, while lookup holds one.
		ids.addElement(usage);
		lookup.put(usage.get(), usage);
	}

	/**
		Add the specified key usage object identifier to extension.
		<br>If given string is not valid OID, this function tries to look up
			the object identifier from oid dictionary.
		<p>For list of built-in oids, see {@link com.lordara.asn1.OIDDictionary}.
		@param	noid object identifier string of usage to add
		@see com.lordara.asn1.OIDDictionary
	*/

	public void addUsage(String noid) {
		String id = noid;

		if (!ASN1OID.isOID(id)) {
			id = OIDDictionary.getOIDbyName(noid);
			if (id == null)
				throw new IllegalArgumentException("Invalid Object Identifier : "
											+ noid);
		}
		modified = true;
		addUsage(new ASN1OID(id));
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		int id;

		// Usages are encoded as one SEQUENCE OF OBJECT IDENTIFIER, in insertion order.
		id = enc.encodeSequenceOf();
		Enumeration e = ids.elements();
		while (e.hasMoreElements()) {
			ASN1OID i = (ASN1OID)e.nextElement();

			enc.encodeObjectIdentifier(i);
		}
		enc.endOf(id);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		int id;

		// Clearing ids first makes decoding replace the usage list instead of appending to it.
		ids.removeAllElements();

		id = dec.decodeSequenceOf();
		while (!dec.endOf(id)) {
			ASN1OID i = dec.decodeObjectIdentifier();

			ids.addElement(i);
			lookup.put(i.get(), i);
		}
	}

	protected boolean shouldOmitted() {
		// With no usages the extension is left out of the certificate.
		return ids.size() == 0;
	}

	/**
		Implements SettableExtension.<br>

		Usages are given as object identifiers or OID names,
		separated by whitespace or commas. Unknown names are skipped.

		@param critical indicates this extension is critical or not
		@param prop list of key usages
		@param cacert CA certificate
		@return true if at least one usage is set
		@see SettableExtension#loadExtension
	*/

	public boolean loadExtension(boolean critical,
		String prop, X509Certificate cacert) {
		setCritical(critical);

		// Tokens may be separated by any mix of commas and whitespace. Runs of delimiters yield no
		// empty tokens, so "a,, b" gives two tokens.
		StringTokenizer st = new StringTokenizer (prop, "\t\n\r\f, ");
		while (st.hasMoreTokens()) {
			String p = st.nextToken ();

			// Names unknown to OIDDictionary are skipped here, because addUsage would throw on
			// them.
			if (!ASN1OID.isOID(p)) {
				p = OIDDictionary.getOIDbyName(p);
				if (p == null)
					continue;
			}
			addUsage(p);
		}
		// The count includes usages held before this call. A prop made only of unknown names still
		// returns true if the extension already had usages.
		if (ids.size() <= 0)
			return false;

		return true;
	}

	public void toString (StringBuffer buf, int level) {
		indent (buf, level);
		buf.append ("X509v3 Extended Key Usage:");
		if (critical)
			buf.append (" critical");
		buf.append ('\n');

		indent (buf, level + 1);
		{
			if (ids.size () == 0)
				buf.append ("<empty>");
			else {
				for (int i = 0; i < ids.size (); i ++) {
					ASN1OID oid = (ASN1OID)ids.elementAt (i);

					buf.append (oid.getName ());
					// The separator goes only between entries, so two usages print as "name1,
					// name2".
					if (i < ids.size () - 1) {
						buf.append (',');
						buf.append (' ');
					}
				}
			}
		}
		buf.append ('\n');
	}
}
