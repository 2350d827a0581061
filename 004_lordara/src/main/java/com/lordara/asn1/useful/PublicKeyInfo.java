package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * This class represents for Subject's Public key and algorith name
 * (SubjectPublicKeyInfo)
 * 
 */
public class PublicKeyInfo extends ASN1Object
{

	/**
	 * Algorithm identifier of the key. decode replaces its contents, and setAlgorithm swaps in a
	 * clone of the argument.
	 */
	protected AlgorithmID algId;

	/**
	 * Contents of the subjectPublicKey BIT STRING. setPublicKey(byte[]) overwrites them in place.
	 */
	protected ASN1BitString pkey;

	{
		// Runs before every constructor body. Both fields are therefore never null, and a new
		// object starts unmodified with no stored encoding.
		algId = new AlgorithmID();
		pkey = new ASN1BitString();
		modified = false;
		encoded = null;
	}

	/**
	 * Constructs an empty object.
	 */
	public PublicKeyInfo()
	{
		// Does nothing. This constructor does nothing.
	}


	/**
	 * Constructs with public key.
	 * 
	 * @param pubkey
	 *            a {@link PublicKey} to be set
	 * @throws java.security.InvalidKeyException
	 *             if provided key is not acceptable.
	 */
	public PublicKeyInfo(PublicKey pubkey)
			throws java.security.InvalidKeyException
	{
		// call default constructor
		this();
		// Sets information about the key.
		algId.setAlgorithm(pubkey.getAlgorithm());
		// Set public key
		setPublicKey(pubkey);
	}


	/**
	 * Constructs with DER encoded public key.
	 * 
	 * @param pubkey
	 *            DER encoded public key.
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 */
	public PublicKeyInfo(byte[] pubkey)
			throws com.lordara.asn1.ASN1Exception
	{
		// call default constructor
		this();
		// decode with DER decoder.
		ASN1Decoder decoder = new DERDecoder(pubkey);
		// Decode runs first, so if it throws, the encoded bytes below are never stored.
		decode(decoder);
		// Set encoded data for later use.
		encoded = pubkey.clone();
		// The input bytes become the stored encoding and the object counts as unmodified. Every
		// setter except setPublicKey(PublicKey) sets modified back to true.
		modified = false;
	}


	/**
	 * Decodes SubjectPublicKeyInfo.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 * @param dec
	 *            an {@link com.lordara.asn1.ASN1Decoder} to be used for decoding
	 */
	public void decode(com.lordara.asn1.ASN1Decoder dec)
			throws com.lordara.asn1.ASN1Exception
	{
		// The SEQUENCE holds a fixed order: the AlgorithmIdentifier, then the key BIT STRING.
		// encode writes the same order.
		int rewind = dec.decodeSequence(); // Expected; SEQUENCE
		algId.decode(dec);
		pkey = dec.decodeBitString();
		dec.endOf(rewind);
	}


	/**
	 * Encodes SubjectPublicKey into its DER encoded form.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if encoding has any error.
	 * @param enc
	 *            an {@link com.lordara.asn1.ASN1Encoder} to be used for
	 *            encoding.
	 */
	public void encode(com.lordara.asn1.ASN1Encoder enc)
			throws com.lordara.asn1.ASN1Exception
	{
		int rewind = enc.encodeSequence(); // Expected; SEQUENCE
		algId.encode(enc);
		enc.encodeBitString(pkey);
		enc.endOf(rewind);
	}


	/**
	 * Returns the algorithm as string. But the algorithm is ASN.1 OID type.
	 * String representation of this field MUST be OID.
	 */
	public String getAlg()
	{
		return algId.getAlg();
	}


	/**
	 * Returns the algorithm name as a String if it is available in the
	 * dictionary. In the other hand, it might be OID string.
	 */
	public String getAlgName()
	{
		return algId.getAlgName();
	}


	/**
	 * Returns the parameter, or <code>null</code> if none is provided.
	 */
	public byte[] getAlgParameter()
	{
		byte[] param = null;
		if (algId.hasParameter() == true)
		{
			param = algId.getParameter();
		}
		return param;
	}


	/**
	 * Gets the encoded form of this SubjectPublicKey.
	 * 
	 * @return the encoded form of this SubjectPublicKey.
	 */
	public byte[] getEncoded()
	{
		try
		{
			// An encoding failure comes back as null rather than an exception, so callers must
			// check for null.
			return super.getEncoded();
		}
		catch (ASN1Exception e)
		{
			return null;
		}
	}


	/**
	 * Returns the public key.
	 */
	public PublicKey getPublicKey()
	{
		try
		{
			// X509EncodedKeySpec takes the whole SubjectPublicKeyInfo, not just the key bits.
			byte[] encoded = this.getEncoded();
			if (encoded == null)
				return null;
			// The KeyFactory is looked up by the dictionary name, which may be an OID string. Any
			// failure here, including an unknown algorithm or a rejected key, returns null.
			KeyFactory kf = KeyFactory.getInstance(this.algId.getAlgName());
			X509EncodedKeySpec ks = new X509EncodedKeySpec(encoded);
			return kf.generatePublic(ks);
		}
		catch (Exception e)
		{
			return null;
		}
	}


	/**
	 * Gets the publicKey as byte array.
	 */
	public byte[] getPublicKeyAsByteArray()
	{
		return pkey.getAsByteArray();
	}


	/**
	 * Gets the KeyIdentifier of publickey as OCTET STRING. The algorithm to
	 * calculate KeyIdentifier is SHA1.
	 * 
	 * @return publickey identifier
	 */
	public byte[] getPublicKeyAsIdentifier()
	{
		return getPublicKeyAsIdentifier("SHA1"); // NO-I18N
	}


	/**
	 * Gets the KeyIdentifier of publickey as OCTET STRING. The algorithm to
	 * calculate KeyIdentifier is the one named by <code>otherDigest</code>.
	 * 
	 * @return publickey identifier, <code>null</code> if failed to get.
	 */
	public byte[] getPublicKeyAsIdentifier(String otherDigest)
	{
		try
		{
			MessageDigest mdsha = MessageDigest.getInstance(otherDigest); // NO-I18N
			// Only the BIT STRING contents are hashed, not the tag, the length or the algorithm
			// identifier.
			return mdsha.digest(pkey.getAsByteArray());
		}
		catch (Exception e)
		{
			// falls through and returns null
		}
		return null;
	}


	/**
	 * Sets the algorithm as ASN.1 OID type
	 */
	public void setAlgName(ASN1OID Alg)
	{
		modified = true;
		algId.setAlgorithm(Alg);
	}


	/**
	 * Sets the name of algorithm as String. If the name is not found in
	 * OIDDictionary, then assumes the name represents as OID.
	 */
	public void setAlgName(String Alg)
	{
		modified = true;
		algId.setAlgorithm(Alg);
	}


	/**
	 * Sets the parameter.
	 */
	public void setAlgParameter(byte[] param)
	{
		modified = true;
		algId.setParameter(param);
	}


	/**
	 * Sets the AlgorithmID.
	 */
	public void setAlgorithm(AlgorithmID algorithm)
	{
		modified = true;
		// The argument is cloned, so later changes to the caller's object do not reach this one.
		algId = (AlgorithmID) (algorithm.clone());
	}


	/**
	 * Sets the publik key.
	 * 
	 * @param pub
	 *            a {@link PublicKey} to be set
	 */
	public void setPublicKey(PublicKey pub)
			throws InvalidKeyException
	{
		// Sets algorithm information of key
		if ("X.509".equals(pub.getFormat()) == true)
		{ // Format is X.509
			try
			{
				// Only X.509-format keys reach this point, because their encoding is a
				// SubjectPublicKeyInfo that decode can parse.
				byte[] encodedKey = pub.getEncoded();
				ASN1Decoder decoder = new DERDecoder(encodedKey);
				decode(decoder);
				// The key's own encoding is stored and the object is marked unmodified, matching
				// the state just decoded.
				encoded = encodedKey;
				modified = false;
			}
			catch (Exception e)
			{
				// Decoding errors surface as InvalidKeyException, which carries only the original
				// exception's text.
				throw new InvalidKeyException(e.toString());
			}
		}
		else
		{
			throw new InvalidKeyException("Format " + pub.getFormat()
					+ " is not supported"); // NO-I18N
		}
	}


	/**
	 * Sets the encoded public key.
	 * 
	 * @param pub
	 *            encoded public key.
	 */
	public void setPublicKey(byte[] pub)
	{
		modified = true;
		// Only the key bits change here. The algorithm identifier is left as it is.
		pkey.setByteArray(pub);
	}

}
