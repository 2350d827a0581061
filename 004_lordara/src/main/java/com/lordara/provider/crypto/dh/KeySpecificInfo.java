/*
 * Models an ASN.1 SEQUENCE of an object identifier and a four-byte counter octet string, decoded
 * and encoded in that order. ESDH key derivation uses it as the key-specific part of each hashed
 * input.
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
	/**
	 * Stays null until setCounter or decode fills it.
	 */
	private byte[] counter;
	
	public KeySpecificInfo() {
		this.algorithm = new ASN1OID();
		this.counter = null;
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int len = dec.decodeSequence();
		this.algorithm = dec.decodeObjectIdentifier();
		this.counter = dec.decodeOctetString();
		dec.endOf(len);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int len = enc.encodeSequence();
		enc.encodeObjectIdentifier(this.algorithm);
		enc.encodeOctetString(this.counter);
		enc.endOf(len);
	}

	public String getAlgorithm() {
		return this.algorithm.get();
	}

	/**
	 * Reads the bytes as unsigned, so 80 00 00 00 returns 2^31.
	 */
	public BigInteger getCounter() {
		return new BigInteger(1, this.counter);
	}

	public void setAlgorithm(ASN1OID alg) {
		this.modified = true;
		this.algorithm.set(alg);
	}

	public void setAlgorithm(String alg) {
		this.modified = true;
		this.algorithm.set(alg);
	}

	public void setCounter(BigInteger counter) {
		// Right-aligns the counter's big-endian bytes in four bytes, keeping only the low four if
		// longer. So 1 becomes 00 00 00 01, and 2^31, whose toByteArray has a leading zero byte,
		// becomes 80 00 00 00.
		byte[] c = new byte[4];
		byte[] data = counter.toByteArray();
		
		if (data.length > c.length)
			System.arraycopy(data, data.length - c.length, c, 0, c.length);
		else
			System.arraycopy(data, 0, c, c.length - data.length, data.length);
		
		this.counter = c;
		this.modified = true;
	}
}
