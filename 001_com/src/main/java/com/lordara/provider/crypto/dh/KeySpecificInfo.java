/*
 * Models an ASN.1 SEQUENCE of an algorithm OID and a counter held as a fixed 4-byte octet string,
 * used by OtherInfo in key derivation. The setters mark the inherited modified flag. encode and
 * decode read and write the two fields in the same order.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KeySpecificInfo extends ASN1Object {
private ASN1OID algorithm;
private byte[] counter = null;

public KeySpecificInfo() {
	algorithm = new ASN1OID();
}

public void setAlgorithm(String algName) {
	modified = true;
	algorithm.set(algName);
}

public void setAlgorithm(ASN1OID alg) {
	modified = true;
	algorithm.set(alg);
}

public String getAlgorithm() {
	return algorithm.get();
}

/**
 * Normalises the counter to exactly 4 bytes. A longer two's-complement form keeps its low 4 bytes,
 * and a shorter one is left-padded with zero bytes. For example, 1 becomes 00 00 00 01.
 */
public void setCounter(BigInteger counter) {
	byte[] c = new byte[4];
	byte[] cc = counter.toByteArray();
	if (cc.length > c.length) {
		System.arraycopy(cc, cc.length - c.length, c, 0, c.length);
	} else {
		System.arraycopy(cc, 0, c, c.length - cc.length, cc.length);
	}
	this.counter = c;

	modified = true;
}

public BigInteger getCounter() {
	// Read back as unsigned, so a stored value with its top bit set still returns positive.
	return new BigInteger(1, counter);
}

public void encode(ASN1Encoder enc) throws ASN1Exception {
	int id = enc.encodeSequence();
	enc.encodeObjectIdentifier(algorithm);
	enc.encodeOctetString(counter);
	enc.endOf(id);
}

public void decode(ASN1Decoder dec) throws ASN1Exception {
	int id = dec.decodeSequence();
	algorithm = dec.decodeObjectIdentifier();
	// Takes whatever octet string is present, without the 4-byte normalisation that setCounter
	// applies.
	counter = dec.decodeOctetString();
	dec.endOf(id);
}
}
