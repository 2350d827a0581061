/*
 * Wraps a single INTEGER, the CRL number, and encodes it alone as the extension value with no
 * surrounding SEQUENCE. A null number means the extension is omitted.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

public class CRLNumber extends Extension {

	public static final String OID = "2.5.29.20";
	private BigInteger number = null;

	public CRLNumber() {
		setExtensionID(OID);
		setCritical(false);
	}

	/**
	 * The no-argument constructor makes it non-critical, and passing null here leaves the
	 * extension in its omitted state.
	 */
	public CRLNumber(BigInteger number) {
		this();
		this.number = number;
	}

	public CRLNumber(byte[] extVal) throws ASN1Exception {
		this();
		this.extVal = (byte[]) extVal.clone();
		decodeExtValue();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder in = new DERDecoder(extVal);
		number = in.decodeInteger();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder out = new DEREncoder();
		out.encodeInteger(number);
		extVal = out.toByteArray();
	}

	public BigInteger getCRLNumber() {
		return number;
	}

	public void setCRLNumber(BigInteger number) {
		modified = true;
		this.number = number;
	}

	protected boolean shouldOmitted() {
		return number == null;
	}

}
