package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.cryptox.spec.RC5ParameterSpec;
import com.lordara.provider.AutoJCE;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * This class represent Lordara RC5Parameters (ASN.1 Encoding).
 * This class encode or decode ASN1 encoded octet string
 * in RFC2040 RC5 CBC Parameters defined as follows:
 *
 * <pre>
 * RC5CBCParameters ::= SEQUENCE {
 *   version       INTEGER {v1-0(0x10) } (v1-0),
 *   rounds        INTEGER (8..127),
 *   blockSizeInBits
 *                 INTEGER (64..128),
 *   iv            OCTET STRING OPTIONAL,
 *   }
 *    -- version = v1-0(0x10)
 *    -- rounds = 8..127
 *    -- blockSizeInBits (64..128)
 * </pre>
 * @see AlgorithmParametersSpi
 */
public class RC5Parameters extends AlgorithmParametersSpi
  implements ASN1Type
{
  /**
   * decode and encode both require version 0x10 and rounds 8..127.
   * _engineInit(AlgorithmParameterSpec) copies values without checking them, so bad values only
   * fail at encode time.
   */
  protected int version;
  protected int rounds;
  /**
   * Holds half of the ASN.1 blockSizeInBits: 64 bits is stored as 32 and 128 bits as 64. encode
   * doubles it back.
   */
  protected int wordSize;
  /**
   * Null means the optional IV is absent. encode then omits it, and the spec getter uses the
   * constructor without an IV.
   */
  protected byte[] initialVector = null;

	static Class rc5ParameterSpecClass;

  public void RC5Paramteres() {}

  public void RC5Paramteres(byte[] asn1OctetString) throws ASN1Exception
  {
    ASN1Decoder rc5asn1 = new BERDecoder(asn1OctetString);
    decode(rc5asn1);
  }

  /**
   * Return the encoded parameter in the ASN1 format of RC5CBCParameters.
   *
   * @return the encoded parameter in ASN1 type.
   * @exception IOException on an encoding problem
   */
  protected byte[] _engineGetEncoded() throws IOException
  {
    try {
      DEREncoder enc = new DEREncoder();
      encode(enc);
      return enc.toByteArray();
    } catch (ASN1Exception e) {
      // The ASN1Exception is rewrapped as IOException to fit the SPI signature, and only its text
      // is kept.
      throw new IOException(e.toString());
    }
  }

  protected byte[] _engineGetEncoded(String format) throws IOException
  {
    return _engineGetEncoded();
  }

  /**
   * Get <code>AlgorithmParameterSpec</code> of RC5Paramters.
   * Currently this method return <code>RC5ParameterSpec</code>.
   * If the second parameter paramSpec is not assignable from the
   * RC5ParameterSpec class, then <code>InvalidParamterSpecException</code>
   * is raised.
   *
   * @param paramSpec The case class of algorithm parameter spec.
   * @return An AlgorithmParameterSpec instance.
   * @exception InvalidParameterSpecException when paramSpec is not
   * assignable from RC5ParameterSpec class.
   */
  protected AlgorithmParameterSpec _engineGetParameterSpec( Class paramSpec)
    throws InvalidParameterSpecException
  {
	if(

		(rc5ParameterSpecClass != null ? rc5ParameterSpecClass
			: (rc5ParameterSpecClass = classForName("com.lordara.cryptox.spec.RC5ParameterSpec"))
		).isAssignableFrom(paramSpec)) {
		// Picks the RC5ParameterSpec constructor that matches whether an IV was set.
		if(initialVector != null) {
                    return new RC5ParameterSpec(version, rounds, wordSize, initialVector);
                } else {
                    return new RC5ParameterSpec(version, rounds, wordSize);
                }
	} else {
		throw new InvalidParameterSpecException("Not a RC5ParameterSpec assignable spec");
	}
  }


  /**
   * Initializes this parameter object using the parameters specified in
   * <code>algorithmParameterSpec</code>.
   * For RC5 this method is useful when creating the algorithm parameters
   * according to given IV.
   *
   * @param paramSpec the parameter specification.
   * @exception InvalidParameterSpecException if the given parameter
   * specification is inappropriate for the initialization of this
   * parameter object.
   */
  protected void _engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  { // only RC5ParameterSpec is supported
	// The instanceof test below sees the converted object, not the caller's one. Any other spec
	// type is rejected.
	paramSpec = (AlgorithmParameterSpec) AutoJCE.toJCEX(paramSpec);

    if(paramSpec instanceof RC5ParameterSpec) {
      version = ((RC5ParameterSpec)paramSpec).getVersion();
      rounds = ((RC5ParameterSpec)paramSpec).getRounds();
      wordSize = ((RC5ParameterSpec)paramSpec).getWordSize();
      initialVector = ((RC5ParameterSpec)paramSpec).getIV();
    } else {
      throw new InvalidParameterSpecException("Not a RC5ParameterSpec");
    }
  }

  /**
   * Initializes this parameter with the decode from
   * the specified buffer.
   * The given ASN.1 buffer is decoded and set to the
   * algorithm parameters.
   * @param asn1data ASN1 encoded parameters in the octet string.
   * @exception IOException on decoding errors.
   */
  protected void _engineInit(byte[] asn1data) throws IOException
  {
    try {
      ASN1Decoder dec = new BERDecoder(asn1data);
      decode(dec);
    } catch (ASN1Exception e) {
      throw new IOException(e.toString());
    }
  }

  protected void _engineInit(byte[] asn1data,
                             String format) throws IOException
  {
    _engineInit(asn1data);
  }

  /**
   * Returns a human reablable format of current parameters.
   * @return a String representation of the current parameters.
   */
  protected String _engineToString()
  {
    return "Lordara RC5Parameters (ASN.1 Encoding) see RFC 2040";
  }

  /**
   * Decodes the ASN1 encoded data.
   *
   * @param rc5asn1 the ASN.1 decoder to read from.
   * @exception ASN1Exception on decoding errors.
   */
  public void decode(ASN1Decoder rc5asn1) throws ASN1Exception
  {
    // Fields are assigned as they are read, so a failure partway through leaves the earlier fields
    // already overwritten.
    int seqid = rc5asn1.decodeSequence();

    version = rc5asn1.decodeIntegerAsInt();
    if(version != 0x10)
      throw new ASN1Exception("RC5 version is not recognized.");
    rounds = rc5asn1.decodeIntegerAsInt();
    if(rounds < 8 || rounds > 127)
      throw new ASN1Exception("RC5 number of rounds out of bound: " + rounds);
    int blockSizeInBits;
    blockSizeInBits = rc5asn1.decodeIntegerAsInt();
    // An accepted size is halved into wordSize, e.g. 64 becomes 32. Odd sizes lose their low bit,
    // so 65 becomes 32 and encodes back as 64.
    if(blockSizeInBits < 64 || blockSizeInBits > 128)
      throw new ASN1Exception("RC5 block size in bits out of bound: " + blockSizeInBits);
    else
      wordSize = blockSizeInBits/2;

    // Setting the field to null when the IV is absent stops an IV from an earlier decode from
    // surviving.
    if(!rc5asn1.nextIsOptional(2)) {//2 means IV
      initialVector = rc5asn1.decodeOctetString();
    } else
      initialVector = null;
    // Closes the sequence opened at the start, using the id returned by decodeSequence.
    rc5asn1.endOf(seqid);
  }

  /**
   * Encodes the ASN1 using the given buffer.
   *
   * @param enc the ASN.1 encoder to write to.
   * @exception ASN1Exception on encoding errors.
   */
  public void encode(ASN1Encoder enc) throws ASN1Exception
  {
    int seqid;
    // The sequence is opened before the range checks, so a failure throws with a partly written
    // encoder. _engineGetEncoded creates a new DEREncoder on each call, so that partial state is
    // not reused.
    seqid = enc.encodeSequence();
    if(version != 0x10)
      throw new ASN1Exception("RC5 version is not recognized(0x10).");
    enc.encodeInteger(version);
    if(rounds < 8 || rounds > 127)
      throw new ASN1Exception("RC5 number of rounds out of bound(8-127): " + rounds);
    enc.encodeInteger(rounds);
    // The same 64..128 bound as decode, applied to the doubled word size.
    if(wordSize*2 < 64 || wordSize*2 > 128)
      throw new ASN1Exception("RC5 block size in bits out of bound(64,128): " + wordSize*2);
    enc.encodeInteger(wordSize*2);
    if(initialVector != null)
      enc.encodeOctetString(initialVector);
    enc.endOf(seqid);
  }

	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
