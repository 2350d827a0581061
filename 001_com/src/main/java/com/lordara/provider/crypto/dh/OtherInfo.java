/*
 * Models the ASN.1 SEQUENCE hashed with the shared secret during key derivation. It holds a
 * KeySpecificInfo, an optional explicit [0] partyAInfo octet string and an explicit [2]
 * suppPubInfo octet string. encode omits the [0] element when partyAInfo is null, and decode sets
 * partyAInfo to null when that element is reported absent. The setters copy their input rather
 * than keep the caller's objects, and suppPubInfo gets the same 4-byte normalisation as the
 * counter.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object{
/**
 * Always owned by this object; setKeyInfo copies values into it rather than replacing it.
 */
KeySpecificInfo keyInfo = new KeySpecificInfo();

byte[] partyAInfo = null;

byte[] suppPubInfo = null;

public void encode(ASN1Encoder enc) throws ASN1Exception
{
	int id = enc.encodeSequence();
	// The key info is encoded on its own and inserted whole.
	enc.encodeAny(keyInfo.getEncoded());

	int id2;
	if (partyAInfo != null) {
		id2 = enc.encodeExplicit(0); // content specific #0
		enc.encodeOctetString(partyAInfo);
		enc.endOf(id2);
	}

	id2 = enc.encodeExplicit(ASN1Tag.makeContextTag(2)); 
	enc.encodeOctetString(suppPubInfo);
	enc.endOf(id2);

	enc.endOf(id);
}

public void decode(ASN1Decoder dec) throws ASN1Exception
{
	int id = dec.decodeSequence();
	keyInfo.decode(dec);

	if (dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
		partyAInfo = null;
	} else {
		int id2 = dec.decodeExplicit(ASN1Tag.makeExplicitTag(0));
		partyAInfo = dec.decodeOctetString();
		dec.endOf(id2);
	}

	int id2 = dec.decodeExplicit(ASN1Tag.makeExplicitTag(2));
	suppPubInfo = dec.decodeOctetString();
	dec.endOf(id2);
	dec.endOf(id);
}

public void setKeyInfo(KeySpecificInfo keyInfo)
{ 
	modified = true;
	// Copies the algorithm and counter values, so later changes to the argument do not reach this
	// object. The counter round-trips through an unsigned BigInteger and the 4-byte setter.
	this.keyInfo.setAlgorithm(keyInfo.getAlgorithm());
	this.keyInfo.setCounter(keyInfo.getCounter());
}

public KeySpecificInfo getKeyInfo()
{ return keyInfo; }

public void setPartyAInfo(byte[] partyAInfo) { 
	if (partyAInfo == null) {
		this.partyAInfo = null;
	} else {
		// Stores a clone, so the caller may reuse its array.
		this.partyAInfo = (byte[]) partyAInfo.clone();
	}
}

public byte[] getPartyAInfo() { 
	return (byte[]) partyAInfo.clone(); 
}

public void setSuppPubInfo(BigInteger suppPubInfo) { 
	// Uses the same 4-byte truncate-or-zero-pad rule as KeySpecificInfo.setCounter; for example,
	// 192 becomes 00 00 00 C0.
	byte[] c = new byte[4];
	byte[] cc = suppPubInfo.toByteArray();
	if (cc.length > c.length) {
		System.arraycopy(cc, cc.length - c.length, c, 0, c.length);
	} else {
		System.arraycopy(cc, 0, c, c.length - cc.length, cc.length);
	}
	this.suppPubInfo = c;
	modified = true;
}

public BigInteger getSuppPubInfo() {
	if (suppPubInfo == null) return null;
	// Read as signed two's complement, so 00 00 00 C0 gives back 192.
	return new BigInteger(suppPubInfo); 
}
}
