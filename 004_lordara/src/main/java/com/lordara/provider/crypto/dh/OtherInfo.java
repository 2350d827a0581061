/*
 * Models an ASN.1 SEQUENCE of a KeySpecificInfo, an optional octet string under explicit tag 0 and
 * a four-byte octet string under tag 2. The ESDH key agreement fills one of these per derived
 * block and hashes its encoding with the shared secret.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object {
	KeySpecificInfo keyInfo;
	byte[] partyAInfo;
	byte[] suppPubInfo;
	
	public OtherInfo() {
		this.keyInfo = new KeySpecificInfo();
		this.partyAInfo = null;
		this.suppPubInfo = null;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seqLen = dec.decodeSequence();
		
		// The nested sequence is read in place; its own decode consumes its header and end.
		this.keyInfo.decode(dec);
		
		// When the next element is not tagged 0, party A info is absent and stays null.
		if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0)))
			this.partyAInfo = null;
		else {
			int exLen = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			this.partyAInfo = dec.decodeOctetString();
			dec.endOf(exLen);
		}
		
		int ccLen = dec.decodeExplicit(ASN1Tag.makeExplicitTag(2));
		this.suppPubInfo = dec.decodeOctetString();
		dec.endOf(ccLen);

		dec.endOf(seqLen);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seqLen = enc.encodeSequence();
		
		// The key info is encoded on its own and inserted as ready-made bytes.
		enc.encodeAny(this.keyInfo.getEncoded());
		// Party A info is written only when set, matching its optional decode.
		if (this.partyAInfo != null) {
			int len = enc.encodeExplicit(0);
			enc.encodeOctetString(this.partyAInfo);
			enc.endOf(len);
		}

		int ccLen = enc.encodeExplicit(ASN1Tag.makeContextTag(2));
		enc.encodeOctetString(this.suppPubInfo);
		enc.endOf(ccLen);
		
		enc.endOf(seqLen);
	}

	public KeySpecificInfo getKeyInfo() {
		return this.keyInfo;
	}

	public byte[] getPartyAInfo() {
		return (byte[]) (byte[]) this.partyAInfo.clone();
	}

	/**
	 * Reads the four bytes as a signed big-endian number, so 00 00 00 C0 returns 192.
	 */
	public BigInteger getSuppPubInfo() {
		if (this.suppPubInfo == null)
			return null;
		else
			return new BigInteger(this.suppPubInfo);
	}

	public void setKeyInfo(KeySpecificInfo keyInfo) {
		this.modified = true;
		// Copies the algorithm and counter into the held key info instead of keeping the caller's
		// object.
		this.keyInfo.setAlgorithm(keyInfo.getAlgorithm());
		this.keyInfo.setCounter(keyInfo.getCounter());
	}

	public void setPartyAInfo(byte[] partyAInfo) {
		if (partyAInfo == null)
			this.partyAInfo = null;
		else
			this.partyAInfo = (byte[]) (byte[]) partyAInfo.clone();
	}

	public void setSuppPubInfo(BigInteger suppPubInfo) {
		// Uses the same four-byte right-aligned layout as KeySpecificInfo's counter, so 192
		// becomes 00 00 00 C0.
		byte[] s = new byte[4];
		byte[] d = suppPubInfo.toByteArray();
		
		if (d.length > s.length)
			System.arraycopy(d, d.length - s.length, s, 0, s.length);
		else
			System.arraycopy(d, 0, s, s.length - d.length, d.length);
		
		this.suppPubInfo = s;
		this.modified = true;
	}
}
