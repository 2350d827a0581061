/*
 * Represents a structure of version, optional hash algorithm, encryption algorithm, issuer and
 * serial number, and encrypted bytes, each written inside its own explicit context tag [0] through
 * [4]. decode and encode walk those five elements in the same fixed order, and hashAlg is written
 * only when non-null. setEVID builds the encrypted bytes by deriving a VID from a HashContent,
 * pairing it with that content's random value in an EncryptContent, DER-encoding that pair and
 * encrypting it under a public key. It reads hashAlg and encAlg, so the algorithm setters must run
 * before it.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;

import java.security.DigestException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * EVID ::= SEQUENCE {
 *   version CMSVersion,
 *   hash AlgorithmIdentifier (OPTIONAL),
 *   encAlg AlgorithmIdentifier,
 *   issuerAndSerialNumber IssuerAndSerialNumber,
 *   encryptedContent OCTET STRING
 * }
 */
public class EVID implements ASN1Type
{
	public static ASN1OID	OID =
		new ASN1OID("1.2.410.200004.10.1.1.2");

	/**
	 * Version written by the constructors that take no version argument: 0.
	 */
	private static int defaultVersion = 0;

	/** CMSVersion */
	private int version;

	/** HashAlg */
	private AlgorithmID hashAlg = new AlgorithmID();

	/** EncAlg */
	private AlgorithmID encAlg = new AlgorithmID();

	/** IssuerAndSerialNumber */
	private IssuerAndSerialNumber issuerAndSerialNumber =
		new IssuerAndSerialNumber();

	/** EncryptedContent */
	private byte[] encryptedContent;


	/**
	 * The field initialisers leave empty AlgorithmID and IssuerAndSerialNumber objects that decode
	 * fills in place.
	 */
	public EVID()
	{
	}

	/**
	 * encryptedContent is left unset; it stays null until decode or setEVID assigns it.
	 */
	public EVID(int version, AlgorithmID hashAlg, AlgorithmID encAlg,
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this.version = version;
		this.hashAlg = hashAlg;
		this.encAlg = encAlg;
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	public EVID(int version, String hashAlg, String encAlg,
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this(version,
			new AlgorithmID(hashAlg), new AlgorithmID(encAlg),
			issuerAndSerialNumber);
	}

	public EVID(AlgorithmID hashAlg, AlgorithmID encAlg,
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this(defaultVersion, hashAlg, encAlg, issuerAndSerialNumber);
	}

	public EVID(String hashAlg, String encAlg,
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this(new AlgorithmID(hashAlg), new AlgorithmID(encAlg),
			issuerAndSerialNumber);
	}

	/**
	 * Parses a complete DER encoding of the structure.
	 */
	public EVID(byte[] bytes) throws ASN1Exception
	{
		DERDecoder decoder = new DERDecoder(bytes);
		decode(decoder);
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int content;
		int element;

		content = decoder.decodeSequence();

		// decode version
		element = decoder.decodeExplicit(
			ASN1Tag.makeContextTag(0));
		// Version is read as a plain int from inside the [0] wrapper.
		version = decoder.decodeIntegerAsInt();
		decoder.endOf(element);

		// decode hashAlg
		if (decoder.nextIsOptional(ASN1Tag.makeExplicitTag(1)) == true)
			hashAlg = null;
		else
		{
			element = decoder.decodeExplicit(
				ASN1Tag.makeContextTag(1));
			// Decodes into the existing hashAlg object rather than creating a new one.
			hashAlg.decode(decoder);
			decoder.endOf(element);
		}

		// decode encAlg
		element = decoder.decodeExplicit(
			ASN1Tag.makeContextTag(2));
		// encAlg and the issuer fields that follow are mandatory; their explicit tags are always
		// expected.
		encAlg.decode(decoder);
		decoder.endOf(element);

		// decode issuer and serial number
		element = decoder.decodeExplicit(
			ASN1Tag.makeContextTag(3));
		issuerAndSerialNumber.decode(decoder);
		decoder.endOf(element);

		// decode encrypted content
		element = decoder.decodeExplicit(
			ASN1Tag.makeContextTag(4));
		// Whatever octets are stored here are kept as-is; nothing is decrypted during decode.
		encryptedContent = decoder.decodeOctetString();		
		decoder.endOf(element);

		decoder.endOf(content);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int content;
		int element;

		content = encoder.encodeSequence();

		// encode version
		element = encoder.encodeExplicit(
			ASN1Tag.makeContextTag(0));
		encoder.encodeInteger(version);
		encoder.endOf(element);

		// encode hashAlg
		if (hashAlg != null)
		{
			// Written only for a non-null hashAlg, so a hash algorithm absent on decode is also
			// absent after re-encoding.
			element = encoder.encodeExplicit(
				ASN1Tag.makeContextTag(1));
			hashAlg.encode(encoder);
			encoder.endOf(element);
		}

		// encode encAlg
		element = encoder.encodeExplicit(
			ASN1Tag.makeContextTag(2));
		encAlg.encode(encoder);
		encoder.endOf(element);

		// encode issuer and serial number
		element = encoder.encodeExplicit(
			ASN1Tag.makeContextTag(3));
		issuerAndSerialNumber.encode(encoder);
		encoder.endOf(element);

		// encode encrypted content
		element = encoder.encodeExplicit(
			ASN1Tag.makeContextTag(4));
		encoder.encodeOctetString(encryptedContent);
		encoder.endOf(element);

		encoder.endOf(content);
	}
	
	/**
	 * Get encryption algorithm
	 */
	public AlgorithmID getEncAlg()
	{
		return encAlg;
	}

	/**
	 * Get EVID
	 */
	public byte[] getEncoded() throws ASN1Exception
	{
		// Produces the DER form by running encode into a fresh encoder.
		DEREncoder e = new DEREncoder();
		encode(e);
		return e.toByteArray();
	}

	/**
	 * Get hash algorithm
	 */
	public AlgorithmID getHashAlg()
	{
		return hashAlg;
	}

	/**
	 * Get issuer and serial number
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber()
	{
		return issuerAndSerialNumber;
	}

	/**
	 * Get version number
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Set version, algorithm, and issuer and serial number.
	 */
	public void set(int version, AlgorithmID hashAlg, AlgorithmID encAlg,
		IssuerAndSerialNumber issuerAndSerialNumber,
		HashContent content, PublicKey encPublicKey)
		throws	ASN1Exception, NoSuchAlgorithmException, 
		InvalidKeyException, IllegalStateException,
		IllegalBlockSizeException, BadPaddingException,
		DigestException, NoSuchPaddingException
	{
		// Fields are assigned first because setEVID reads hashAlg and encAlg.
		setVersion(version);
		setHashAlg(hashAlg);
		setEncAlg(encAlg);
		setIssuerAndSerialNumber(issuerAndSerialNumber);
		setEVID(content, encPublicKey);
	}

	/**
	 * Set EVID
	 */
	public void setEVID(HashContent content, PublicKey encPublicKey)
		throws	ASN1Exception, NoSuchAlgorithmException,
		InvalidKeyException, IllegalStateException,
		IllegalBlockSizeException, BadPaddingException,
		DigestException, NoSuchPaddingException
	{
		VID vid;
		// With hashAlg null, VID falls back to its own default hash algorithm instead of failing.
		if (hashAlg != null)
			vid = new VID(hashAlg);	// make VID by hash algorithm
		else
			vid = new VID();		// make VID by default hash algorithm
		vid.setVID(content);

		EncryptContent ec = new EncryptContent();
		// The random value of the same content is packed beside the VID, so both come from one
		// HashContent.
		ec.set(vid, content.getRandom());

		// encrypt (mode 1)
		Cipher cipher = Cipher.getInstance(encAlg.getAlgName());
		cipher.init(Cipher.ENCRYPT_MODE, encPublicKey);
		encryptedContent = cipher.doFinal(ec.getEncoded());
	}

	/**
	 * Set encryption algorithm
	 */
	public void setEncAlg(AlgorithmID encAlg)
	{
		this.encAlg = encAlg;
	}

	/**
	 * Set encryption algorithm
	 */
	public void setEncAlg(String encAlg)
	{
		// The string is passed to AlgorithmID, and the resulting object replaces the current one.
		setEncAlg(new AlgorithmID(encAlg));
	}

	/**
	 * Set hash algorithm
	 */
	public void setHashAlg(AlgorithmID hashAlg)
	{
		this.hashAlg = hashAlg;
	}

	/**
	 * Set hash algorithm
	 */
	public void setHashAlg(String hashAlg)
	{
		setHashAlg(new AlgorithmID(hashAlg));
	}

	/**
	 * Set issuer and serial number.
	 */
	public void setIssuerAndSerialNumber(
		IssuerAndSerialNumber issuerAndSerialNumber)
	{
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}

	/**
	 * Set version
	 */
	public void setVersion(int version)
	{
		this.version = version;
	}

}
