/*
 * Copies an authority key identifier extension value and decodes it at construction, storing the
 * context tag 0 key identifier in id, or null when the decoder reports that field optional.
 */
package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;

class AuthorityKeyID {
	String OID = "2.5.29.35";
	byte[] extVal = null;
	byte[] id = null; // keyIdentifier

	public AuthorityKeyID(byte[] extVal) throws ASN1Exception {
		this.extVal = (byte[]) extVal.clone();
		this.decode();
	}

	byte[] decode() throws ASN1Exception {
		int len, mlen;
		// Overwrites the first tag byte on the clone with 0x30, the DER SEQUENCE tag, so the outer
		// wrapper decodes as a sequence around the inner one.
		extVal[0] = (byte) 0x30;
		DERDecoder d = new DERDecoder(extVal);
		len = d.decodeSequence();
		mlen = d.decodeSequence();
		if (d.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			id = null;
		}
		else {
			d.nextIsImplicit(ASN1Tag.makeContextTag(0));
			id = d.decodeOctetString();
		}
		d.endOf(mlen);
		d.endOf(len);
		return id;
	}
}
