/*
 * Holds a VID value in two ASN.1 shapes. encode writes the IDN and random bytes given to
 * setIDNAndRandom, while decode reads a hash algorithm and hashed data into separate fields. The
 * getters return null until decode runs, and encode uses only the values from setIDNAndRandom.
 */
package com.lordara.core.x509;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.AlgorithmID;

public class VID {
	private AlgorithmID hashaid = null;
	private String idn = null;
	private byte[] hashedData = null;
	private byte[] random = null;
	
	/**
	 * Construct
	 */
	public VID() {
		this.hashaid = null;
		this.idn = null;
		this.hashedData = null;
		this.random = null;
	}

	
	/**
	 * Set Data for Encode. (IDN & RANDOM)
	 * @param idn String
	 * @param rand byte[]
	 */
	public void setIDNAndRandom(String idn, byte[] rand) {
		this.idn = idn;
		this.random = rand;
	}
	
	
	
	/**
	 * Encode
	 * @param e ASN1Encoder
	 * @throws ASN1Exception
	 */
	public void encode(ASN1Encoder e) throws ASN1Exception {
		// Writes a SEQUENCE holding a PrintableString and a BIT STRING, and endOf(v) closes it.
		int v = e.encodeSequenceOf();
		e.encodePrintableString(this.idn);
		ASN1BitString bitS = new ASN1BitString();
		bitS.setByteArray(this.random);
		e.encodeBitString(bitS);
		e.endOf(v);
	}
	
	
	
	/**
	 * Decode
	 * @param d ASN1Decoder
	 * @throws ASN1Exception
	 */
	public void decode(ASN1Decoder d) throws ASN1Exception {
		int v = d.decodeSequence();
		this.hashaid = new AlgorithmID();
		this.hashaid.decode(d);
		// The hashed data sits in an explicit [0] wrapper, so the inner endOf(v1) must close
		// before the outer sequence.
		int v1 = d.decodeExplicit(ASN1Tag.makeExplicitTag(0));
		this.hashedData = d.decodeOctetString();
		d.endOf(v1);
		d.endOf(v);
	}



	public byte[] getHashedData() {
		return this.hashedData;
	}
	
	
	public AlgorithmID getHashAlgorithmID() {
		return this.hashaid;
	}

	
	
	
}
