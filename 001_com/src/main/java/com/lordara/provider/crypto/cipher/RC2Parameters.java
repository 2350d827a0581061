/*
 * Holds the RC2 parameter pair of effective key bits and an initial vector, and moves it between
 * three forms. engineInit(spec) reads the pair from an RC2ParameterSpec, engineInit(bytes) reads
 * it from BER through decode, and engineGetEncoded writes it as DER through encode.
 * engineGetParameterSpec hands it back as an RC2ParameterSpec or as a KeySizeSpec. Both fields are
 * shared by every path, so whichever init ran last decides what is encoded or returned.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.KeySizeSpec;

import java.io.IOException;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * RC2 algorithm parameters (effective key bits and IV) in ASN.1 encoding.
 */

public class RC2Parameters
	extends AlgorithmParametersSpi
	implements ASN1Type
{
	/**
	 * Filled by engineInit(spec) or by decode; only decode requires it to be exactly 8 bytes.
	 */
	protected byte[] initialVector;
	protected int effectiveKeyBits;

	public void RC2Paramteres()
	{
	}

	/**
	 * Parses a BER-encoded parameter block into both fields by passing a decoder to decode; an
	 * ASN1Exception from decode propagates unchanged.
	 */
	public void RC2Paramteres(byte[] asn1OctetString)
		throws ASN1Exception
	{
		ASN1Decoder rc2asn1 = new BERDecoder(asn1OctetString);

		decode (rc2asn1);
	}

	/**
	 * Returns the parameters in their primary encoding format.
	 */
	protected byte[] engineGetEncoded()
		throws IOException
	{
		// The SPI signature allows only IOException, so an encoding ASN1Exception is rethrown as
		// one carrying the original exception text.
		try {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			return enc.toByteArray();
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Returns the parameters in the specified format.
	 */
	protected byte[] engineGetEncoded(String format)
		throws IOException
	{
		// The format name is ignored; the result is always the DER form.
		return engineGetEncoded();
	}

	/**
	 * Class objects are looked up by name on the first engineGetParameterSpec call and reused on
	 * later calls.
	 */
	static Class rc2ParameterSpecClass;
	static Class keySizeSpecClass; // com.lordara.provider.crypto.spec.KeySizeSpec

	/**
	 * Returns a (transparent) specification of this parameters
	 * object.
	 */
	protected AlgorithmParameterSpec engineGetParameterSpec(Class paramSpec)
		throws InvalidParameterSpecException
	{
		Class c = rc2ParameterSpecClass;
		if (c == null) {
			try {
				c = Class.forName("com.lordara.cryptox.spec.RC2ParameterSpec");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			rc2ParameterSpecClass = c;
		}

		// Matches when the requested class is RC2ParameterSpec or a subtype of it; a supertype
		// such as AlgorithmParameterSpec fails this test and the KeySizeSpec test, and ends in the
		// exception.
		if (c.isAssignableFrom(paramSpec))
			return new RC2ParameterSpec(effectiveKeyBits, initialVector);

		c = keySizeSpecClass;
		if (c == null) {
			try {
				c = Class.forName("com.lordara.provider.crypto.spec.KeySizeSpec");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			keySizeSpecClass = c;
		}

		// Reports the size in whole bytes by integer division, e.g. 40 bits gives 5, 128 gives 16
		// and 300 gives 37.
		if (c.isAssignableFrom(paramSpec))
			return new KeySizeSpec(effectiveKeyBits / 8);

		throw new InvalidParameterSpecException
			("Not a RC2ParameterSpec assignable spec");
	}

	/**
	 * Initializes this parameters object using the parameters
	 * specified in <code>paramSpec</code>.
	 */
	protected void engineInit(AlgorithmParameterSpec paramSpec)
		throws InvalidParameterSpecException
	{
		// Maps the incoming spec into the cryptox form so the instanceof test below can accept it.
		paramSpec = (AlgorithmParameterSpec) AutoJCE.toJCEX(paramSpec);

		if (!(paramSpec instanceof RC2ParameterSpec))
			throw new InvalidParameterSpecException("Not a RC2ParameterSpec");

		effectiveKeyBits = ((RC2ParameterSpec)paramSpec).getEffectiveKeyBits();
		// The IV is stored as supplied, with no length check, unlike in decode.
		initialVector = ((RC2ParameterSpec)paramSpec).getIV();
	}

	/**
	 * Imports the specified parameters and decodes them
	 * according to the primary decoding format for parameters.
	 */
	protected void engineInit(byte[] asn1data)
		throws IOException
	{
		try {
			// Same wrapping as in engineGetEncoded: a decoding ASN1Exception becomes an
			// IOException.
			decode(new BERDecoder(asn1data));
		} catch (ASN1Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Imports the parameters from <code>asn1data</code> and
	 * decodes them according to the specified decoding
	 * format.
	 */
	protected void engineInit(byte[] asn1data, String format)
		throws IOException
	{
		engineInit(asn1data);
	}

	/**
	 * Returns a formatted string describing the parameters.
	 */
	protected String engineToString()
	{
		return "Lordara RC2Parameters (ASN.1 Encoding)";
	}

	/**
	 * decodes an RC2 Parameters
	 */
	public void decode(ASN1Decoder rc2asn1)
		throws ASN1Exception
	{
		int seqid;

		// The sequence id returned here is closed by endOf at the end of the method.
		seqid = rc2asn1.decodeSequence();

		// When the optional version integer is absent, the effective key bits default to 128.
		if (!rc2asn1.nextIsOptional(2))
		{
			int version = rc2asn1.decodeIntegerAsInt();
			// Maps the encoded version to key bits: 160 gives 40, 120 gives 64 and 58 gives 128,
			// while 300 stays 300 because values of 256 and above pass through; 100 raises an
			// ASN1Exception.
			if (version == 160)
				effectiveKeyBits = 40;
			else if (version == 120)
				effectiveKeyBits = 64;
			else if (version == 58)
				effectiveKeyBits = 128;
			else if (version >= 256)
				effectiveKeyBits = version;
			else
				throw new ASN1Exception("RC2 version is not recognized.");
		}
		else
			effectiveKeyBits = 128;

		// The IV must decode to exactly 8 bytes, otherwise decoding fails with its actual length
		// in the message.
		initialVector = rc2asn1.decodeOctetString();

		if (initialVector.length != 8)
			throw new ASN1Exception("RC2 Initial vector length: "+
					new Integer(initialVector.length) +
					" which should be 8");

		rc2asn1.endOf(seqid);
	}

	/**
	 * encodes an RC2 Parameters
	 */
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		// Mirrors decode: at 128 bits the version integer is left out, and decode's default
		// restores it. With 40 bits, 160 is written and decode maps 160 back to 40. Any value
		// below 256 other than 40 or 64, such as 56 set through engineInit(spec), throws instead
		// of encoding.
		int seqid = enc.encodeSequence();

		if (effectiveKeyBits != 128)
		{
			int i;
			if (effectiveKeyBits == 40)
				i = 160;
			else if (effectiveKeyBits == 64)
				i = 120;
			else if (effectiveKeyBits == 128)
				i = 58;
			else if (effectiveKeyBits >= 256)
				i = effectiveKeyBits;
			else
				throw new ASN1Exception("RC2 version is not recognized.");

			enc.encodeInteger(i);
		}

		// The IV is written as held; decode reads it back only if it is 8 bytes long.
		enc.encodeOctetString(initialVector);
		enc.endOf(seqid);
	} // encode(ASN1Encoder)

}
