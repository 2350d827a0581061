package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * The X.509 Extension CertificatePolicies.
 * <p>From RFC 3280:
 * <blockquote><pre>
 * id-ce-certificatePolicies OBJECT IDENTIFIER ::=  { id-ce 32 }
 *
 * -- certificatePolicies ::= { PolicyInformation }
 *  
 * PolicyInformation ::= SEQUENCE {
 *     policyIdentifier   CertPolicyId,
 *     policyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *             PolicyQualifierInfo OPTIONAL }
 *  
 * CertPolicyId ::= OBJECT IDENTIFIER
 *  
 * PolicyQualifierInfo ::= SEQUENCE {
 *     policyQualifierId  PolicyQualifierId,
 *     qualifier          ANY DEFINED BY policyQualifierId }
 *  
 * -- Implementations that recognize additional policy qualifiers MUST
 * -- augment the following definition for PolicyQualifierId
 *  
 * PolicyQualifierId ::=
 *      OBJECT IDENTIFIER ( id-qt-cps | id-qt-unotice )
 *  
 * -- CPS pointer qualifier
 * CPSuri ::= IA5String
 *  
 * -- user notice qualifier
 * UserNotice ::= SEQUENCE {
 *      noticeRef        NoticeReference OPTIONAL,
 *      explicitText     DisplayText OPTIONAL }
 *  
 * NoticeReference ::= SEQUENCE {
 *      organization     DisplayText,
 *      noticeNumbers    SEQUENCE OF INTEGER }
 *  
 * DisplayText ::= CHOICE {
 *      ia5String        IA5String      (SIZE (1..200)),
 *      visibleString    VisibleString  (SIZE (1..200)),
 *      bmpString        BMPString      (SIZE (1..200)),
 *      utf8String       UTF8String     (SIZE (1..200)) }
 * </pre></blockquote>
 *
 * @see	PolicyInfo
 */
public class 	CertificatePolicies extends Extension 
							implements MultiValueExtension {

	/** OID */
	public static final String OID = "2.5.29.32";


	/** Policy Information with the special anyPolicy OID. */
	public static final PolicyInfo anyPolicy = new PolicyInfo(PolicyInfo.anyPolicy);


	/**
	 * Holds only PolicyInfo objects, because add() accepts nothing else; the other methods cast
	 * elements without checking.
	 */
	private Vector policies;


	/**
	 * Constructs a CertificatePolicies object.
	 */
	public 		CertificatePolicies() {
		super();
		setExtensionID(OID);
		setCritical(false);

		policies = new Vector();
	}


	/**
	 * Constructs a CertificatePolicies object with the given extension value and initializes 
	 * the internal structures with the decoded information.
	 * Note that the extension value must be the raw octet strings of DER encoding.
	 *
	 * @param extVal	The extension value
	 * @throws ASN1Exception	if error ocurred while decoding
	 */
	public 		CertificatePolicies(byte[] extVal) throws ASN1Exception {
		this();

		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();//decode extension value
	}


	/**  
	 * Adds a policy information.
	 *
	 * @param policy	The policy information
	 */
	public void 	add(PolicyInfo policy) {
		modified = true;
		policies.addElement(policy);
	}


	/**
	 * Clears the policies.
	 */
	public void 	clear() {
		modified = true;
		policies.removeAllElements();
	}


	/**
	 * Returns an Enumeration object for the list of policies.
	 *
	 * @return	the Enumeration object
	 */
	public Enumeration 	elements() {
		return policies.elements();
	}


	/**
	 * Returns the number of policies included in this extension.
	 *
	 * @return	the number of policies
	 */
	public int 	size() {
		return policies.size();
	}


	/**
	 * Returns a PolicyInfo object at the specified location in the list.
	 *
	 * @param i	The index of PolicyInfo element.
	 * @return	The PolicyInfo object or null if the index is out of range
	 */
	public PolicyInfo 	policyAt(int i) {
		// An out-of-range index returns null instead of throwing.
		if (i>=0 && i<policies.size())
			return (PolicyInfo)policies.elementAt(i);
		return null;
	}


	/**
	 * Returns an array of policy IDs.
	 *
	 * @return	An array of policy IDs
	 */
	public ASN1OID[] 	getPolicyIDs() {
		// IDs come out in list order, one per policy.
		ASN1OID[] ids = new ASN1OID[policies.size()];
		for (int i=0;i<ids.length;i++)
			ids[i] = policyAt(i).getPolicyID();
		return ids;
	}


	/**
	 * Gets a PolicyInfo with the given OID.
	 *
	 * @param oid	The OID following the OBJECT IDENTIFIER tag
	 * @return	The PolicyInfo or null if not found
	 */
	public PolicyInfo 	getPolicy(ASN1OID oid) {
		for (int i=0;i<policies.size();i++) {
			PolicyInfo	pi = (PolicyInfo)policies.elementAt(i);
			// This relies on PolicyInfo.equals accepting an ASN1OID. The first match in list order
			// wins.
			if (pi.equals(oid)) return pi;
		}
		return null;
	}


	/**
	 * Checks if there is any object with the special anyPolicy object identifier
	 * in this extension.
	 *
	 * @return	true if the object is found; false otherwise
	 */
	public boolean 	containsAnyPolicy() {
		for (int i=0;i<policies.size();i++) {
			PolicyInfo	pi = (PolicyInfo)policies.elementAt(i);
			// Compared by equals against the shared anyPolicy instance.
			if (pi.equals(anyPolicy)) return true;
		}
		return false;
	}


	protected void 	encodeExtValue() throws ASN1Exception {
		DEREncoder	enc = new DEREncoder();

		// One outer SEQUENCE OF holds every PolicyInfo in list order. An empty list still encodes
		// as an empty sequence, although shouldOmitted() reports it.
		int id = enc.encodeSequenceOf();
		for (int i=0;i<policies.size();i++) {
			PolicyInfo pi = (PolicyInfo)policies.elementAt(i);
			pi.encode(enc);
		}
		enc.endOf(id);

		extVal = enc.toByteArray();
	}


	protected void 	decodeExtValue() throws ASN1Exception {
		// Cleared first, so decoding replaces the list instead of appending to it.
		policies.removeAllElements();

		DERDecoder dec = new DERDecoder(extVal);
		int id = dec.decodeSequenceOf();
		// Reads until the outer sequence ends; a zero-entry sequence leaves the list empty.
		while (!dec.endOf(id)) {
			PolicyInfo pi = new PolicyInfo();
			pi.decode(dec);
			policies.addElement(pi);
		}

	}


	protected boolean 	shouldOmitted() {
		if (policies.size() == 0) return true;
		return false;
	}


	public boolean 	loadExtension(
					boolean critical, String values, X509Certificate cacert, 
					String prefix, Properties props) {

		// Property numbers start at 1 and must be contiguous. With prefix1, prefix2 and prefix4
		// present, only two policies load, because the missing 3 stops the loop.
		int	major = 1;

		// Criticality is applied even when no policy is found.
		setCritical(critical);

		while (true) {
			PolicyInfo pi = new PolicyInfo();

			String value = props.getProperty(prefix + major + ".policyid");
			if (value == null) break;

			pi.setPolicyID(value);

			/* Gets qualifier info, if any */
			pi.loadQualifiers(prefix + major + ".qualifier.", props, pi);
			// Appends to the policies already held; the list is not cleared before loading.
			policies.addElement(pi);

			major++;
		}

		// Counts policies present before the call as well, so this can return true even when no
		// property matched.
		if (policies.size() > 0) return true;
		return false;
	}


	/**
	 * Returns a string representation of this extension 
	 * and place it to the StringBuffer <em>buf</em>.
	 * 
	 * @param buf	the StringBuffer
	 * @param n	the indentation level
	 */
	public void 	toString(StringBuffer buf, int n) {
		indent(buf, n);
		buf.append("X509v3 Certificate Policies:");
		if (critical) buf.append(" critical");
		buf.append('\n');

		if (shouldOmitted()) {
			indent(buf, n+1);
			buf.append("<empty>\n");
		} else {
			for (int i=0;i<policies.size();i++) {
				PolicyInfo pi = (PolicyInfo)policies.elementAt(i);
				indent(buf, n+1);
				buf.append("Policy Information:\n");
				pi.toString(buf, n+2);
			}
		}

	}


}

// class CertificatePolicies
