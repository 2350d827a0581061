/*
 * OCSP extension carrying one archive cutoff time, encoded as a bare GeneralizedTime; the
 * extension is omitted while no cutoff is set.
 */
package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;

import java.security.InvalidKeyException;
import java.util.Date;

public class ArchiveCutoff extends Extension {

	public final static String OID = "1.3.6.1.5.5.7.48.1.6";

	private Date cutoff;

	public ArchiveCutoff() {
		setExtensionID(OID);
		setCritical(false);
		cutoff = null;
	}

	public ArchiveCutoff(byte[] enc) throws ASN1Exception {
		this();
		extVal = (byte[])enc.clone();
		decodeExtValue0();
	}

	public ArchiveCutoff(Date cutoff) throws InvalidKeyException {
		this();
		// The Date constructor and getCutoff work on copies, while setCutoff keeps the caller's
		// Date itself, so later changes to that Date show up in the next encode.
		this.cutoff = (Date)cutoff.clone();
	}

	protected void encodeExtValue() throws ASN1Exception {
		DEREncoder encoder = new DEREncoder();
		encoder.encodeGeneralizedTime(cutoff);
		extVal = encoder.toByteArray();
	}

	protected void decodeExtValue() throws ASN1Exception {
		DERDecoder decoder = new DERDecoder(extVal);
		cutoff = decoder.decodeGeneralizedTime();
	}

	public Date getCutoff() {
		// Needs a cutoff set first, since it reads cutoff directly.
		return new Date(cutoff.getTime());
	}

	public void setCutoff(Date cutoff) {
		this.cutoff = cutoff;
		modified = true;
	}

	protected boolean shouldOmitted() {
		return (cutoff == null);
	}

}
