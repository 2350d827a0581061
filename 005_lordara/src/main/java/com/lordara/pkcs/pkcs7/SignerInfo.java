package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Attributes;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.asn1.useful.Time;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Base64Util;

import java.security.MessageDigest;
import java.util.Date;
import java.util.Vector;

/**
 * The class which represent SignerInfo in PKCS #7.<br>
 * The ASN.1 syntax for SignerInfo is as follows.<br>
 * <pre>
 * SignerInfo ::= SEQUENCE {
 *   version                Version,
 *   issuerAndSerialNumber  IssuerAndSerialNumber,
 *   digestAlgorithm        AlgorithmIdentifier,
 *   authenticatedAttributes [0] IMPLICIT Attributes OPTIONAL,
 *   digestEncryptionAlgorithm  AlgorithmIdentifier,
 *   encryptedDigest            OCTET STRING,
 *   unauthenticatedAttributes [1] IMPLICIT Attributes OPTIONAL
 * }
 * </pre>
 */
public class SignerInfo implements ASN1Type {
/******************** Fields ********************/
	private int version = 1;

	private IssuerAndSerialNumber issuerAndSerialNumber = new
			IssuerAndSerialNumber();

	private AlgorithmID digestAlgorithm = new AlgorithmID("SHA1", null);

	private Attributes authenticatedAttributes = null;

	private AlgorithmID digestEncryptionAlgorithm = new AlgorithmID("RSA", null);

	private byte[] encryptedDigest;

	private Attributes unauthenticatedAttributes = null;


/******************** Accessors ********************/
	/**
	* Set a version of this SignerInfo.
	*/
	public void setVersion(int ver) {
		version = ver;
	}


	/**
	* Set a IssuerAndSerialNumber of this SignerInfo object.
	* @param iasn the IssuerAndSerialNumber of the certificate corresponding to
	*             the private key used to sign the message.
	*/
	public void setIssuerAndSerialNumber(com.lordara.asn1.useful.
			IssuerAndSerialNumber iasn) {
		issuerAndSerialNumber = iasn;
	}


	/**
	* Get a IssuerAndSerialNumber of this SignerInfo object.
	*/
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}


	/**
	* Set a DigestAlgorithm of this SignerInfo object.
	* @param id must not be null.
	*/
	public void setDigestAlgorithm(AlgorithmID id) {
		digestAlgorithm = id;
	}


	/**
	* Get a DigestAlgorithm of this SignerInfo object.
	*/
	public AlgorithmID getDigestAlgorithm() {
		return digestAlgorithm;
	}


	/**
	* Set a DigestEncryptionAlgorithm of this SignerInfo object.
	* @param id must not be null.
	*/
	public void setDigestEncryptionAlgorithm(AlgorithmID id) {
		digestEncryptionAlgorithm = id;
	}


	/**
	* Get a DigestEncryptionAlgorithm of this SignerInfo object.
	*/
	public AlgorithmID getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}


	/**
	* Set a AuthenticatedAttribute of this SignerInfo object.
	* If you want to add messageDigest, you can reference the
	* {@link #setAttrMessageDigest(byte[])}.
	* @param attr must not be null.
	* @see #setAttrMessageDigest(byte[])
	* @see #setSigningTime()
	*/
	public void addAuthenticatedAttribute(Attribute attr) {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
		authenticatedAttributes.add(attr);
	}


	/**
	* Returns the authenticated attribute of this SignerInfo.
	* @param id authenticated attribute OID.
	*
	*/
	public Attribute getAuthenticatedAttribute(String id) {
		if (authenticatedAttributes == null) {
			return null;
		}
		return authenticatedAttributes.get(id);
	}


	/**
	* Returns authenticated attribute exists or not.
	* @return true if SignerInfo has authenticated attribute.
	*/
	public boolean hasAuthenticatedAttributes() {
		if (authenticatedAttributes != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	* Returns authenticated attribute's DER encode result.
	*/
	public byte[] getDERAuthAttrs() throws ASN1Exception {
		DEREncoder enc = new DEREncoder();

		authenticatedAttributes.encode(enc);

		return enc.toByteArray();
	}


	/**
	* Set a UnauthenticatedAttribute of this SignerInfo object.<br>
	* @param attr must not be null.
	*/
	public void addUnauthenticatedAttribute(Attribute attr) {
		if (unauthenticatedAttributes == null) {
			unauthenticatedAttributes = new Attributes();
		}
		unauthenticatedAttributes.add(attr);
	}


	/**
	* Returns the unauthenticated attribute of this SignerInfo.
	* @param id unauthenticated attribute OID.
	*
	*/
	public Attribute getUnauthenticatedAttribute(String id) {
		if (unauthenticatedAttributes == null) {
			return null;
		}
		return unauthenticatedAttributes.get(id);
	}

	/**
	* Set a authenticatedAttributes that is initializd.
	*/
	public void setEmptyAuthenticatedAttributes() {
		if (authenticatedAttributes == null) {
			authenticatedAttributes = new Attributes();
		}
	}


	/**
	* Set a signing time(signingTime authenticated attribute) of this SignerInfo
	* object.<br>
	* An existing signingTime attribute is replaced, otherwise a new one
	* is added.<br>
	* @see #setAttrMessageDigest(byte[])
	* @see #setAttrContentType(ASN1OID)
	*/
	public void setSigningTime(Date d) throws PKCS7Exception {
		try {
			if (authenticatedAttributes != null && authenticatedAttributes.get("signingTime") != null) {
				DEREncoder enc = new DEREncoder();
				Time time = new Time(d);
				time.encode(enc);
				Vector replVec = new Vector();
				replVec.add(enc.toByteArray());

				Attribute attr =
						authenticatedAttributes.get("signingTime");

				attr.setAttrValues(replVec);
			} else {
				DEREncoder enc = new DEREncoder();
				Time time = new Time(d);
				time.encode(enc);
				Attribute attr = new Attribute();
				attr.setAttrName("signingTime");
				attr.add(enc.toByteArray());
				this.addAuthenticatedAttribute(attr);
			}
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}


	/**
	* Set a signing time(signingTime authenticated attribute) of this SignerInfo
	* object to current time.<br>
	*
	* @see #setAttrMessageDigest(byte[])
	* @see #setAttrContentType(ASN1OID)
	*/
	public void setSigningTime() throws PKCS7Exception {
		setSigningTime(new Date());
	}


	/**
	* Set a message digest(messageDigest authenticated attribute) of this
	* SignerInfo object.
	* @param digestedContent the digest; null is encoded as an empty value.
	*/
	public void setAttrMessageDigest(byte[] digestedContent) throws
			PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			enc.encodeOctetString(digestedContent == null ? new byte[0] :
					digestedContent);
			Attribute attr = getAuthenticatedAttribute("messageDigest");
			if (attr != null) {
				Vector replVec = new Vector();
				replVec.add(enc.toByteArray());
				attr.setAttrValues(replVec);
				return;
			}
			attr = new Attribute();
			attr.setAttrName("messageDigest");
			attr.add(enc.toByteArray());
			this.addAuthenticatedAttribute(attr);
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}


	/**
	* Returns messageDigest authenticated attribute.
	* @return the message digest value of this SignerInfo.
	*/
	protected byte[] getAttrMessageDigest() throws
			PKCS7Exception {
		try {
			Attribute attr = getAuthenticatedAttribute("messageDigest");
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			return dec.decodeOctetString();
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}


	/**
	* Set a content type(contentType authenticated attribute) of SignerInfo
	* object.
	* @param oid of the content type.
	*/
	public void setAttrContentType(ASN1OID oid) throws PKCS7Exception {
		try {
			DEREncoder enc = new DEREncoder();
			enc.encodeObjectIdentifier(oid);
			Attribute attr = getAuthenticatedAttribute("contentType");
			if (attr != null) {
				Vector replVec = new Vector();
				replVec.add(enc.toByteArray());
				attr.setAttrValues(replVec);
				return;
			}
			attr = new Attribute();
			attr.setAttrName("contentType");
			attr.add(enc.toByteArray());
			this.addAuthenticatedAttribute(attr);
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}


	/**
	* Returns contentType authenticated attribute.
	*/
	protected ASN1OID getAttrContentType() throws PKCS7Exception {
		try {
			Attribute attr = getAuthenticatedAttribute("contentType");
			if (attr == null) {
				return null;
			}
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			return dec.decodeObjectIdentifier();
		} catch (Exception ex) {
			throw new PKCS7Exception(ex.toString());
		}
	}


	/**
	* Returns signingTime authenticated attribute.
	*/
	public Date getSigningTime() throws PKCS7Exception {
		Attribute attr = null;
		try {
			attr = getAuthenticatedAttribute("signingTime");
			if (attr == null) {
				return null;
			}
			DERDecoder dec = new DERDecoder(attr.attributeAt(0));
			Time time = new Time();
			time.decode(dec);
			return time.getTime();
		} catch (Exception ex) {
			throw new PKCS7Exception("ASN Decode fail");
		}
	}


	/**
	* Set an encrypted digest of this SignerInfo object.
	*/
	public void setEncryptedDigest(byte[] encryptedDigest) {
		this.encryptedDigest = encryptedDigest;
	}


	/**
	* Returns the signed digest of the message encoded in the signature.
	*/
	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}


	/**
	* Encodes this object to ASN.1 and write the result to the ASN.1 Encoder.
	*/
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		encode(enc, false);
	}


	/**
	* Encodes this object to ASN.1 and write the result to the ASN.1 Encoder.
	*/
	public void encode(ASN1Encoder enc, boolean remove_unauth) throws
			ASN1Exception {
		int seqId = enc.encodeSequence();

		Attribute random = null;

		// add version
		enc.encodeInteger(version);

		// add issuerAndSerialNumber
		issuerAndSerialNumber.encode(enc);

		// add digestAlgorithm
		digestAlgorithm.encode(enc);

		// add authenticatedAttributes
		if (authenticatedAttributes != null) {
			enc.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes.encode(enc);
		}

		// add digestEncryptionAlgorithm
		digestEncryptionAlgorithm.encode(enc);

		// add encryptedDigest
		enc.encodeOctetString(encryptedDigest);

		// add unathenticatedAttributes
		if (unauthenticatedAttributes != null) {
			if (remove_unauth == true) {
				random = getUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.1");
				if (random == null) {
					enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
					unauthenticatedAttributes.encode(enc);
				} else {
					unauthenticatedAttributes = null;
				}
			} else {
				enc.nextIsImplicit(ASN1Tag.makeContextTag(1));
				unauthenticatedAttributes.encode(enc);
			}
		}

		enc.endOf(seqId);
	}


	/**
	* Decodes the object data.
	*
	* @param dec
	*            the decoder full of ASN1-encoded object.
	*/
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seqId = dec.decodeSequence();

		// set version
		version = dec.decodeIntegerAsInt();

		// set issuerAndSerialNumber
		issuerAndSerialNumber.decode(dec);

		// set digestAlgorithm
		digestAlgorithm.decode(dec);

		// set authenticatedAttributes
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			authenticatedAttributes = null;
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			authenticatedAttributes = new Attributes();
			authenticatedAttributes.decode(dec);
		}

		// set digestEncryptionAlgorithm
		digestEncryptionAlgorithm.decode(dec);

		// set encryptedDigest
		encryptedDigest = dec.decodeOctetString();

		// set unathenticatedAttributes
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(1))) {
			unauthenticatedAttributes = null;
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(1));
			unauthenticatedAttributes = new Attributes();
			unauthenticatedAttributes.decode(dec);
		}

		dec.endOf(seqId);
	}

	public byte[] doCipherPrivatekeyRandom(java.util.Date date, byte[] random, int ciphermode, boolean b64) {
		byte[] cipher_random = null;
		byte[] iv = new byte[16];
		byte[] skey = new byte[16];

		DEREncoder enc = new DEREncoder();
		Time time = new Time(date);
		MessageDigest md = null;
		byte[] ztime = new byte[13];


		// Key and IV come from the encoded time value, hashed three times with SHA-256
		try {
			time.encode(enc);

			System.arraycopy(enc.toByteArray(), 2, ztime, 0, 13);

			for (int i = 0; i < 3; i++) {
				md = MessageDigest.getInstance("SHA256", "Lordara");
				md.update(ztime);
				ztime = md.digest();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.arraycopy(ztime, 0, skey, 0, 16);
		System.arraycopy(ztime, 16, iv, 0, 16);

		Cipher cip = null;
		SecretKeyFactory skf = null;
		SecretKey sk = null;

		try {
			cip = Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
			skf = SecretKeyFactory.getInstance("SEED");
			sk = skf.generateSecret(new SecretKeySpec(skey, "SEED"));

			cip.init(ciphermode, sk, new IvParameterSpec(iv));
			cipher_random = cip.doFinal(random);

			if (b64 == true) {
				cipher_random = Base64Util.encode(cipher_random);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return cipher_random;
	}

	public void setAttrEncryptedRandom(byte[] encRandom) {
		try {
			DEREncoder enc = new DEREncoder();
			enc.encodeOctetString(encRandom == null ? new byte[0] : encRandom);
			Attribute attr = new Attribute();
			attr.setAttrName("1.3.6.1.4.1.7150.3.1");
			attr.add(enc.toByteArray());
			this.addUnauthenticatedAttribute(attr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] getAttrEncryptedRandom() {
		DERDecoder dec = null;
		byte[] encRandom = null;

		try {
			Attribute attr = getUnauthenticatedAttribute("1.3.6.1.4.1.7150.3.1");
			if (attr == null) return null;
			dec = new DERDecoder(attr.attributeAt(0));
			encRandom = dec.decodeOctetString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encRandom;
	}

	public int getVersion() {
		return version;
	}
}
