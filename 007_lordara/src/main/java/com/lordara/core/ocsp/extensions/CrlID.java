/*
 * OCSP extension naming a CRL by URL, number and time, each optional. encodeExtValue writes
 * whichever fields are non-null into a SEQUENCE under explicit tags [0], [1] and [2], in that
 * order. decodeExtValue reads them back in the same order and sets absent ones to null.
 */
package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;
import java.util.Date;

public class CrlID extends Extension {

	public final static String OID = "1.3.6.1.5.5.7.48.1.3";

	protected String  crlUrl;
	protected BigInteger crlNum;
	protected Date crlTime;

	public CrlID() {
		setExtensionID(OID);
		setCritical(false);
	}

	public CrlID(byte[] enc) throws ASN1Exception {
		this();
		extVal = (byte[])enc.clone();
		decodeExtValue0();
	}

	/**
	 * Any argument may be null; a null field is simply left out of the encoding.
	 */
	public CrlID(String crlUrl, BigInteger crlNum, Date crlTime) {
		this();
		this.crlUrl  = crlUrl;
		this.crlNum  = crlNum;
		this.crlTime = crlTime;
	}

	public String getCRLUrl() {
		return crlUrl;
	}

	public BigInteger getCRLNumber() {
		return crlNum;
	}

	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getCRLTime() {
		return crlTime;
	}

	public void setCRLUrl(String crlUrl) {
		this.crlUrl = crlUrl;
		modified = true;
	}

	public void setCRLNum(BigInteger  crlNum) {
		this.crlNum = crlNum;
		modified = true;
	}

	public void setCRLTime(Date crlTime) {
		this.crlTime = crlTime;
		modified = true;
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();
		int sID = enc.encodeSequence();

		// Fields must be written in tag order; with only crlNum set, the SEQUENCE holds just the
		// [1] INTEGER.
		if (crlUrl != null) {
			int eID1 = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			enc.encodeIA5String(crlUrl);
			enc.endOf(eID1);
		}
		if (crlNum != null) {
			int eID2 = enc.encodeExplicit(ASN1Tag.makeContextTag(1));
			enc.encodeInteger(crlNum);
			enc.endOf(eID2);
		}
		if (crlTime != null) {
			int eID3 = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
			enc.encodeGeneralizedTime(crlTime);
			enc.endOf(eID3);
		}

		enc.endOf(sID);
		extVal = enc.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder dec = new DERDecoder(extVal);

		int sID = dec.decodeSequence();

		// A true result means tag [0] is not next, so the URL is absent; each later field is
		// tested the same way.
		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			crlUrl = null;
		} else {
			int eID1 = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			crlUrl = dec.decodeIA5String();
			dec.endOf(eID1);
		}

		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			crlNum = null;
		} else {
			int eID2 = dec.decodeExplicit(ASN1Tag.makeContextTag(1));
			crlNum = dec.decodeInteger();
			dec.endOf(eID2);
		}

		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(2))) {
			crlTime = null;
		} else {
			int eID3 = dec.decodeExplicit(ASN1Tag.makeContextTag(2));
			crlTime = dec.decodeGeneralizedTime();
			dec.endOf(eID3);
		}

		dec.endOf(sID);
	}

	/**
	 * The extension is dropped only when all three fields are null.
	 */
	protected boolean shouldOmitted() {
		return (crlUrl == null && crlNum == null && crlTime == null);
	}

}
