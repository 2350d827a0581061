/*
 * Holds a revocation reason code as an int and encodes it alone as an ENUMERATED value. Codes can
 * be set directly or looked up from names with the static getCRLReason(String). UNSPECIFIED also
 * serves as the omitted state, so shouldOmitted reports true for code 0.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

public class CRLReason extends Extension {

	public static final String OID = "2.5.29.21";
	public static final int UNSPECIFIED = 0;
	public static final int KEY_COMPROMISE = 1;
	public static final int CA_COMPROMISE = 2;
	public static final int AFFILIATION_CHANGED = 3;
	public static final int SUPERSEDED = 4;
	public static final int CESSATION_OF_OPERATION = 5;
	public static final int CERTIFICATE_HOLD = 6;
	public static final int REMOVE_FROM_CRL = 8;
	private int reason = UNSPECIFIED;

	public CRLReason() {
		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * The code is stored as given and not checked, so a value outside the listed constants is
	 * encoded unchanged.
	 */
	public CRLReason(int reason) {
		this();
		this.reason = reason;
	}

	public CRLReason(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder in = new DERDecoder(extVal);
		reason = in.decodeEnumeration();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		out.encodeEnumeration(reason);
		extVal = out.toByteArray();
	}

	public int getCRLReason() {
		return reason;
	}

	/**
	 * Compares the whole name without regard to case and without spaces, so "keyCompromise" maps
	 * to KEY_COMPROMISE. Any unmatched text, including "key compromise", falls back to
	 * UNSPECIFIED, and that makes the extension omitted.
	 */
	public static int getCRLReason(String reason) {
		int r = UNSPECIFIED;
		if (reason.equalsIgnoreCase("KEYCOMPROMISE")) {
			r = KEY_COMPROMISE;
		} else if (reason.equalsIgnoreCase("CACOMPROMISE")) {
			r = CA_COMPROMISE;
		} else if (reason.equalsIgnoreCase("AFFILIATIONCHANGED")) {
			r = AFFILIATION_CHANGED;
		} else if (reason.equalsIgnoreCase("SUPERSEDED")) {
			r = SUPERSEDED;
		} else if (reason.equalsIgnoreCase("CESSATIONOFOPERATION")) {
			r = CESSATION_OF_OPERATION;
		} else if (reason.equalsIgnoreCase("CERTIFICATEHOLD")) {
			r = CERTIFICATE_HOLD;
		} else if (reason.equalsIgnoreCase("REMOVEFROMCRL")) {
			r = REMOVE_FROM_CRL;
		}
		return r;
	}

	public void setCRLReason(int reason) {
		modified = true;
		this.reason = reason;
	}

	protected boolean shouldOmitted() {
		return reason == UNSPECIFIED;
	}

}
