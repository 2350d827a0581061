/*
 * Holds an unencrypted private key as a sequence of version, algorithm identifier and key octets,
 * read and written in that order. The constructors that parse a stream or a key's encoding flag
 * the object modified. The byte-array constructor instead caches a copy of its input as the
 * encoding.
 */
package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

import java.io.InputStream;
import java.security.PrivateKey;

public class PrivateKeyInfo extends ASN1Object {
	private int version;
	private AlgorithmID privateKeyAlgorithm = new AlgorithmID();
	private byte[] privateKey;

	public PrivateKeyInfo() {
		this.version = 0;
		this.privateKey = null;
	}

	public PrivateKeyInfo(InputStream stream) throws ASN1Exception {
		this.decode(new BERDecoder(stream));
		this.modified = true;
	}

	/**
	 * Parses the key's getEncoded bytes as this structure, so the decoded version replaces the 0
	 * set just before.
	 */
	public PrivateKeyInfo(PrivateKey key) throws ASN1Exception {
		this.version = 0;
		this.decode(new BERDecoder(key.getEncoded()));
		this.modified = true;
	}

	public PrivateKeyInfo(byte[] bytes) throws ASN1Exception {
		this.decode(new BERDecoder(bytes));
		this.encoded = (byte[])bytes.clone();
		this.modified = false;
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int sequence = decoder.decodeSequence();
		this.version = decoder.decodeIntegerAsInt();
		this.privateKeyAlgorithm.decode(decoder);
		this.privateKey = decoder.decodeOctetString();
		decoder.endOf(sequence);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int sequence = encoder.encodeSequence();
		encoder.encodeInteger(this.version);
		this.privateKeyAlgorithm.encode(encoder);
		encoder.encodeOctetString(this.privateKey);
		encoder.endOf(sequence);
	}

	public String getAlgorithm() {
		return this.privateKeyAlgorithm.getAlg();
	}

	public byte[] getParameters() {
		return this.privateKeyAlgorithm.getParameter();
	}

	/**
	 * Returns a copy of the key bytes. On a default-constructed instance privateKey is null, so
	 * this throws NullPointerException until setPrivateKey runs.
	 */
	public byte[] getPrivateKey() {
		return (byte[])this.privateKey.clone();
	}

	public void setPrivateKey(byte[] bytes) {
		this.modified = true;
		this.privateKey = (byte[])bytes.clone();
	}

	public void setPrivateKeyAlgorithm(AlgorithmID id) {
		this.modified = true;
		this.privateKeyAlgorithm = (AlgorithmID)id.clone();
	}

	public void setVersion(int version) {
		this.modified = true;
		this.version = version;
	}
}
