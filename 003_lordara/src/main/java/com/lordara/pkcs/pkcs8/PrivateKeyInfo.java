package com.lordara.pkcs.pkcs8;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;

import java.io.InputStream;
import java.security.PrivateKey;

/**
 * The PrivateKeyInfo class represents a PKCS #8 PrivateKeyInfo type. </br></br>
 * The following is the description of the type from the standard: </br>
 * <tt>
 *
 * PrivateKeyInfo ::= SEQUENCE {
 *     version              Version,
 *     privateKeyAlgorithm  PrivateKeyAlgorithmIdentifier,
 *     privateKey           PrivateKey,
 *     attributes           [0]  IMPLICIT Attributes OPTIONAL
 *     }
 *
 * Version ::= INTEGER
 *
 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
 *
 * PrivateKey ::= OCTET STRING
 *
 * Attributes ::= Set OF  Attribute
 *
 *</tt>
 *
 *
 */

public class PrivateKeyInfo extends ASN1Object {
	
	private int version;
	private AlgorithmID algorithmId = new AlgorithmID();
	private byte[] privateKey;
	private Attributes attributes = new Attributes();

    public PrivateKeyInfo() {
		super();
		version = 0;
		privateKey = null;
	}

	public PrivateKeyInfo(InputStream istr) throws ASN1Exception {
		super();
		ASN1Decoder decoder = new BERDecoder(istr);
		decode(decoder);
		modified = true;
	}

	public PrivateKeyInfo(byte[] codes) throws ASN1Exception {
		super();
		BERDecoder decoder = new BERDecoder(codes);
		decode(decoder);
		this.encoded = (byte[]) codes.clone();
		modified = false;
	}

	public PrivateKeyInfo(PrivateKey keyInfo) throws ASN1Exception {
		super();

		version = 0;

		// The standard encoding of a PrivateKey is itself a PrivateKeyInfo. The field briefly
		// holds the whole encoding, and decode then replaces it with only the inner key octets.
		privateKey = (byte[]) keyInfo.getEncoded().clone();

		BERDecoder decoder = new BERDecoder(privateKey);

		decode(decoder);
	}

    public String getAlgorithm() {
		return algorithmId.getAlg();
	}

	public byte[] getParameters() {
		return algorithmId.getParameter();
	}

	public byte[] getPrivateKey() {
		// Returns a copy. A null key, as left by the default constructor, makes this throw
		// NullPointerException.
		return (byte[]) privateKey.clone();
	}

	public void setVersion(int ver) {
		modified = true;
		version = ver;
	}
	
	public void setPrivateKeyAlgorithm(AlgorithmID algorithmId) {
		modified = true;
		this.algorithmId = (AlgorithmID) algorithmId.clone();
	}

	public Attribute getAttribute(String name) {
		return attributes.get(name);
	}

	public void addAttribute(Attribute attribute) {
		modified = true;
		attributes.add(attribute);
	}

	public void setAttributes(Attributes attributes) {
		modified = true;
		this.attributes = attributes;
	}

	public Attributes getAttributes() {
		// Returns the live set, so changes made through it are not flagged as modified.
		return attributes;
	}

	public void setPrivateKey(byte[] prvKey) {
		modified = true;
		this.privateKey = (byte[]) prvKey.clone();
	}

	/**
	 * Decode a PKCS#8 PrivateKeyInfo type from the specified
	 * <tt>ASN1Decoder</tt>.
	 * 
	 * @param decoder
	 *            the ASN1Decoder to read from.
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception {

		int length = decoder.decodeSequence();
		version = decoder.decodeIntegerAsInt();

		algorithmId.decode(decoder);

    	privateKey = decoder.decodeOctetString();
		// Attributes are optional under [0] IMPLICIT. The implicit tag must be announced before
		// Attributes.decode so the SET is read under [0].
		if (!decoder.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			decoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attributes.decode(decoder);
		}
		decoder.endOf(length);
	}

	/**
	 * Encode a PKCS#8 PrivateKeyInfo type to the specified <tt>ASN1Encoder</tt>.
	 * 
	 * @param encoder
	 *            the ASN1Encoder to encode to.
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int len = encoder.encodeSequence();
		encoder.encodeInteger(version);
		algorithmId.encode(encoder);
		encoder.encodeOctetString(privateKey);
		
		// An empty set is omitted entirely because the field is OPTIONAL. A key decoded without
		// attributes therefore re-encodes without them.
		if (attributes.size() > 0) {
			encoder.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attributes.encode(encoder);
		}
		encoder.endOf(len);
	}

	protected void finalize() throws Throwable {
		// Overwrites the cached encoding, which contains the key octets, before the object is
		// collected.
		if (encoded != null) {
			for (int i = 0; i < encoded.length; i++)
				encoded[i] = 0;
		}
	}
	
}
