/*
 * OCSP nonce extension whose value is the raw nonce bytes, passed to and from the extension value
 * with no further ASN.1 wrapping.
 */
package com.lordara.core.ocsp.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

public class Nonce extends Extension {

	public final static String OID = "1.3.6.1.5.5.7.48.1.2";

	private byte[] nonce;

	public Nonce() {
		setExtensionID(OID);
		setCritical(false);
	}

	public Nonce(byte[] enc) throws ASN1Exception {
		this();
		extVal = (byte[])enc.clone();
		decodeExtValue0();
	}

	protected void encodeExtValue() throws ASN1Exception {
		// Shares the array rather than copying it, so after encoding getNonce and extVal refer to
		// the same bytes.
		extVal = nonce;
	}

	protected void decodeExtValue() throws ASN1Exception {
		nonce = extVal;
	}

	public byte[] getNonce() {
		return nonce;
	}

	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
		modified = true;
	}

	protected boolean shouldOmitted() {
		return (nonce == null);
	}

}
