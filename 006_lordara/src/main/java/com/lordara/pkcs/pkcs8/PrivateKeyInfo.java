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
 * Implementation of the PrivateKeyInfo object, the necessary container to hold
 * secret keys in an unencrypted container.
 * <P>
 * Classes must be able to encode and decode objects using the rules of the
 * Abstract Syntax Notation 1, X.209. All RSA Data Security, Inc. Public-Key
 * Cryptography Standards will be using ASN.1 to create objects suitable to be
 * saved and exchanged between hosts in a secure and approved manner.
 * <P>
 * The exact specifications and needs of each of these classes is defined in the
 * associated standard. Therefore see the appropriate standard for details in
 * how to use the methods in these classes. Because they are meant to only be
 * an implementation of the ASN.1 standard, there is no additional abstraction
 * around these methods.
 * 
 */
public class PrivateKeyInfo extends ASN1Object {
	/**
	 * the version of the syntax.
	 */
	private int version;

	/**
	 * the algorithm of the private key.
	 */
	private AlgorithmID privateKeyAlgorithm = new AlgorithmID();

	/**
	 * the private key value.
	 */
	private byte[] privateKey;

	/**
	 * the attribute values.
	 */
	private Attributes attrs = new Attributes();

	/**
	 * constructor.
	 * 
	 */
	public PrivateKeyInfo() {
		// Version 0 is written by encode unless setVersion changes it.
		version = 0; // set default to 0
		privateKey = null;
	}

	/**
	 * Decodes an encoded <code> PKCS8 PrivateKeyInfo </code>.
	 * 
	 * @exception ASN1Exception
	 *                	if the data is not valid.
	 */
	public PrivateKeyInfo(final InputStream inStream) throws ASN1Exception {
		final BERDecoder dec = new BERDecoder(inStream);
		decode(dec);

		modified = true;
	}

	/**
	 * Decodes an encoded <code> PKCS8 PrivateKeyInfo </code>.
	 * 
	 * @exception ASN1Exception
	 *                	if the data is not valid.
	 */
	public PrivateKeyInfo(final byte[] data) throws ASN1Exception {
		final BERDecoder dec = new BERDecoder(data);
		decode(dec);

		// A copy of the input is kept as the cached encoding, marked as not modified.
		encoded = (byte[]) data.clone();
		modified = false;
	}

	/**
	 * Creates a <CODE> PrivateKeyInfo </CODE> instance from an existing
	 * <CODE> java.security.PrivateKey </CODE>.
	 * 
	 */
	public PrivateKeyInfo(final PrivateKey pkey) throws ASN1Exception {
		version = 0;
		// privateKey first holds the key's whole PKCS#8 encoding. decode then replaces it, and
		// version, with the decoded values.
		privateKey = (byte[]) pkey.getEncoded().clone();

		final BERDecoder dec = new BERDecoder(privateKey);
		decode(dec);
	}

	/**
	 * retrieves the pkcs8-PrivateKeyAlgorithmIdentifier.
	 */
	public String getAlgorithm() {
		return privateKeyAlgorithm.getAlg();
	}

	/**
	 * retrieves the pkcs8-PrivateKeyAlgorithmIdentifier parameters.
	 */
	public byte[] getParameters() {
		return privateKeyAlgorithm.getParameter();
	}

	/**
	 * retrieves the value of pkcs8-PrivateKey.
	 */
	public byte[] getPrivateKey() {
		// Returns a copy. It throws NullPointerException if no key was set or decoded.
		return (byte[]) privateKey.clone();
	}

	/**
	 * sets the version of the pkcs8 <code>PrivateKeyInfo</code>.
	 */
	public void setVersion(final int value) {
		modified = true;
		version = value;
	}

	/**
	 * sets the pkcs8-PrivateKeyAlgorithmIdentifier.
	 */
	public void setPrivateKeyAlgorithm(final AlgorithmID id) {
		modified = true;
		// Stored as a clone, so later changes the caller makes to id do not affect this object.
		privateKeyAlgorithm = (AlgorithmID) id.clone();
	}

	/**
	 * retrieves the pkcs8-Attribute.
	 */
	public Attribute getAttribute(final String oid) {
		return attrs.get(oid);
	}

	/**
	 * adds a pkcs8-Attribute.
	 */
	public void addAttribute(final Attribute at) {
		modified = true;
		attrs.add(at);
	}

	/**
	 * sets all attributes.
	 */
	public void setAttributes(final Attributes attrs) {
		modified = true;
		// Stored by reference, unlike the key and the algorithm, so later changes to attrs show up
		// in the encoding.
		this.attrs = attrs;
	}

	/**
	 * retrieves pkcs8-Attributes.
	 */
	public Attributes getAttributes() {
		return attrs;
	}

	/**
	 * sets the pkcs8-PrivateKey.
	 */
	public void setPrivateKey(final byte[] value) {
		modified = true;
		privateKey = (byte[]) value.clone();
	}

	// ********* ASN1 impl ***********

	/**
	 * Decode an octet array representing a <code> pkcs#8 PrivateKeyInfo </code>.
	 * 
	 * @exception ASN1Exception
	 *                	if reading from the decoder fails, or if the decoder's
	 *                	current item does not represent a
	 *                	<code> pkcs#8 PrivateKeyInfo </code>.
	 */
	public void decode(final ASN1Decoder dec) throws ASN1Exception {
		final int id = dec.decodeSequence();
		version = dec.decodeIntegerAsInt();
		privateKeyAlgorithm.decode(dec);
		privateKey = dec.decodeOctetString();

		// Attributes are the optional, implicitly tagged [0] element. They are decoded only when
		// nextIsOptional returns false.
		if (!dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attrs.decode(dec);
		}

		dec.endOf(id);
	}

	/**
	 * Encode an instance of this class as octet array.
	 * 
	 * @exception ASN1Exception
	 *                	if writing to the encoder fails.
	 */
	public void encode(final ASN1Encoder enc) throws ASN1Exception {
		final int id = enc.encodeSequence();
		enc.encodeInteger(version);
		privateKeyAlgorithm.encode(enc);
		enc.encodeOctetString(privateKey);

		// An empty attribute set is left out entirely, so no [0] element is written.
		if (attrs.size() > 0) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			attrs.encode(enc);
		}

		enc.endOf(id);
	}

	protected void finalize() throws Throwable {
		// Zeroes the cached encoding when the object is finalized.
		if (encoded != null) {
			for (int i = 0; i < encoded.length; i++)
				encoded[i] = 0;
		}
	}
}
