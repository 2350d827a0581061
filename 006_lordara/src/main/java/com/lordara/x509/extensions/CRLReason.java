package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

/**
 * The X.509 Extension CRLReason.
 * <p>From RFC 3280:
 * <blockquote><pre>
 * id-ce-cRLReasons OBJECT IDENTIFIER ::= {id-ce 21}
 *
 * -- reasonCode ::= { CRLReason }
 *
 * CRLReason ::= ENUMERATED {
 *    unspecified             (0),
 *    keyCompromise           (1),
 *    cACompromise            (2),
 *    affiliationChanged      (3),
 *    superseded              (4),
 *    cessationOfOperation    (5),
 *    certificateHold         (6),
 *         -- value 7 is not used
 *    removeFromCRL           (8),
 *    privilegeWithdrawn      (9),
 *    aACompromise           (10) }
 * </pre></blockquote>
 */
public class 	CRLReason extends Extension {

	/** OID */
	public static final String OID = "2.5.29.21";

	/**
	 * Reason code unspecified.
	 */
	public static final int UNSPECIFIED = 0;
	/**
	 * Reason code key compromised.
	 */
	public static final int KEY_COMPROMISE = 1;
	/**
	 * Reason code Certificate Authority compromised.
	 */
	public static final int CA_COMPROMISE = 2;
	/**
	 * Reason code affiliation changed.
	 */
	public static final int AFFILIATION_CHANGED = 3;
	/**
	 * Reason code superseded.
	 */
	public static final int SUPERSEDED = 4;
	/**
	 * Reason code cessation of operation.
	 */
	public static final int CESSATION_OF_OPERATION = 5;
	/**
	 * Reason code certificate on hold.
	 */
	public static final int CERTIFICATE_HOLD = 6;
	/**
	 * Reason code remove from CRL.
	 */
	public static final int REMOVE_FROM_CRL = 8;
	/**
	 * Reason code privilege withdrawn.
	 */
	public static final int PRIVILEGE_WITHDRAWN = 9;
	/**
	 * Reason code AA compromised.
	 */
	public static final int AA_COMPROMISE = 10;

	/**
	 * UNSPECIFIED doubles as "no value": shouldOmitted() treats a reason of 0 as absent, so a
	 * decoded 0 and the default look the same.
	 */
	private int reason = UNSPECIFIED;


	/**
	 * Constructs a CRLReason object. 
	 */
	public 		CRLReason() {
		super();
		// Every other constructor chains here, so the OID and the non-critical flag are set before
		// a reason is stored or decoded.
		setExtensionID(OID);
		setCritical(false);
	}


	/**
	 * Constructs a CRLReason object with the given reason code.
	 *
	 * @param reason	The reason code
	 */
	public 		CRLReason(int reason) {
		this();

		this.reason = reason;
	}


	/**
	 * Constructs a CRLReason object with the given extension value and initializes 
	 * the internal structures with the decoded information.
	 * Note that the extension value must be the raw octet strings of DER encoding.
	 *
	 * @param extVal	The extension value
	 * @throws ASN1Exception	if error ocurred while decoding
	 */
	public 		CRLReason(byte[] extVal) throws ASN1Exception {
		this();

		// The caller's array is cloned, so later changes to it do not alter the stored extension
		// value.
		this.extVal = (byte[])extVal.clone();
		decodeExtValue0();//decode extension value
	}


	/**
	 * Sets the CRL reason to the given value.
	 *
	 * @param r	The reason code
	 */
	public void 	setCRLReason(int r) {
		// Every mutator in these extension classes sets modified before changing state.
		modified = true;
		reason = r;
	}


	/**
	 * Returns the reason code.
	 *
	 * @return	The reason code
	 */
	public int 	getCRLReason() {
		return reason;
	}


	protected void 	encodeExtValue() throws ASN1Exception {
		DEREncoder	enc = new DEREncoder();
		// Any int is written as given; the defined codes, and the gap at 7, are not enforced here.
		enc.encodeEnumeration(reason);
		extVal = enc.toByteArray();
	}


	protected void 	decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);
		reason = dec.decodeEnumeration();
	}


	/**
	 * A reason of 0 counts as nothing to encode.
	 */
	protected boolean 	shouldOmitted() {
		if (reason == UNSPECIFIED) return true;
		return false;
	}


	/**
	 * Returns a CRL reason code by querying the reason type as follows:
	 * <ul compact>
	 *  <li>KEYCOMPROMISE: The key may be compromised.
	 *  <li>CACOMPROMISE: The key of the corresponding certificate authority may be compromised.
	 *  <li>AFFILIATIONCHANGED: The subject name has been changed.
	 *  <li>SUPERSEDED: The certificate are no longer necessary.
	 *  <li>CESSATIONOFOPERATION: The certificate subject is no longer operated.
	 *  <li>CERTIFICATEHOLD: The certificate may be temporarily in hold.
	 *  <li>REMOVEFROMCRL: The certificate may be removed from CRL.
	 *  <li>PRIVILEGEWITHDRAWN: The privilege of the subject has been changed.
	 *  <li>AACOMPROMISE: AA may be compromised.
	 * </ul>
	 *
	 * @param r	the reason type
	 * @return	a CRL reason code
	 */
	public static int 	getCRLReason(String r) {
		// Matching ignores case and expects names without underscores, so "keyCompromise" gives 1.
		// Any other string, including "unspecified", gives UNSPECIFIED (0). A null r throws
		// NullPointerException.
		int ret = UNSPECIFIED;
		if (r.equalsIgnoreCase("KEYCOMPROMISE")) {
			ret = KEY_COMPROMISE;
		} else if (r.equalsIgnoreCase("CACOMPROMISE")) {
			ret = CA_COMPROMISE;
		} else if (r.equalsIgnoreCase("AFFILIATIONCHANGED")) {
			ret = AFFILIATION_CHANGED;
		} else if (r.equalsIgnoreCase("SUPERSEDED")) {
			ret = SUPERSEDED;
		} else if (r.equalsIgnoreCase("CESSATIONOFOPERATION")) {
			ret = CESSATION_OF_OPERATION;
		} else if (r.equalsIgnoreCase("CERTIFICATEHOLD")) {
			ret = CERTIFICATE_HOLD;
		} else if (r.equalsIgnoreCase("REMOVEFROMCRL")) {
			ret = REMOVE_FROM_CRL;
		} else if (r.equalsIgnoreCase("PRIVILEGEWITHDRAWN")) {
			ret = PRIVILEGE_WITHDRAWN;
		} else if (r.equalsIgnoreCase("AACOMPROMISE")) {
			ret = AA_COMPROMISE;
		}
		return ret;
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
		buf.append("X509v3 CRL Reason:");
		if (critical) buf.append(" critical");
		buf.append('\n');

		indent(buf, n+1);
		// A code with no case, such as 7, leaves only the indentation: no text and no newline.
		switch (reason) {
			case UNSPECIFIED:
				buf.append("Unspecified\n");
				break;
			case KEY_COMPROMISE:
				buf.append("Key Compromise\n");
				break;
			case CA_COMPROMISE:
				buf.append("CA Compromise\n");
				break;
			case AFFILIATION_CHANGED:
				buf.append("Affiliation Changed\n");
				break;
			case SUPERSEDED:
				buf.append("Superseded\n");
				break;
			case CESSATION_OF_OPERATION:
				buf.append("Cessation Of Operation\n");
				break;
			case CERTIFICATE_HOLD:
				buf.append("Certificate Hold\n");
				break;
			case REMOVE_FROM_CRL:
				buf.append("Remove From CRL\n");
				break;
			case PRIVILEGE_WITHDRAWN:
				buf.append("Privilege Withdrawn\n");
				break;
			case AA_COMPROMISE:
				buf.append("AA Compromise\n");
				break;
		}

	}


}

// class CRLReason
