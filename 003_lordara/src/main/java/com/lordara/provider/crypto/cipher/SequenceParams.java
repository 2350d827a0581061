/*
 * Holds a byte string and an int count and converts them to and from an ASN.1 SEQUENCE of an OCTET
 * STRING followed by an INTEGER. Built from values it is marked modified; built from BER bytes it
 * decodes them and keeps a copy of the encoding with modified cleared.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;

final class SequenceParams extends ASN1Object {

	private byte[] data = null;
	private int count = 0;

	private final PBEParameters params;

	public SequenceParams(PBEParameters params, byte[] data, int counts)
		{
		this.params = params;

		// Cloned so later writes to the caller's array cannot change the stored bytes; getData
		// clones again on the way out.
		this.data = (byte[])data.clone();
		this.count = counts;
		this.modified = true;
		}

	public SequenceParams(PBEParameters params, byte[] encoded)
			throws ASN1Exception {
		this.params = params;
		BERDecoder decoder = new BERDecoder(encoded);
		this.decode(decoder);

		this.encoded = (byte[]) encoded.clone();
		this.modified = false;
	}

	public final byte[] getData() {
		return (byte[]) this.data.clone();
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * Reads the fields in the same order encode writes them, and endOf closes the sequence opened
	 * at its start.
	 */
	public final void decode(ASN1Decoder decoder) throws ASN1Exception {
		int length = decoder.decodeSequence();
		this.data = decoder.decodeOctetString();
		this.count = decoder.decodeIntegerAsInt();
		decoder.endOf(length);
	}

	public final void encode(ASN1Encoder encoder) throws ASN1Exception {
		int len = encoder.encodeSequence();
		encoder.encodeOctetString(this.data);
		encoder.encodeInteger(this.count);
		encoder.endOf(len);
	}
}
