/*
 * Holds RC2 cipher parameters, an effective key size in bits and an 8-byte IV, and converts them
 * between an AlgorithmParameterSpec and an ASN.1 sequence. Each init path fills the two fields,
 * either from an RC2ParameterSpec or by BER-decoding bytes through decode. The getEncoded path
 * writes them back as DER through encode, and getParameterSpec hands them out as a spec.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;
import com.lordara.cryptox.spec.RC2ParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.KeySizeSpec;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class RC2Parameters extends AlgorithmParametersSpi implements ASN1Type {

  /**
   * Effective key size in bits, mapped to and from the encoded version number by decode and
   * encode.
   */
  protected int effectiveKeyBits;
  protected byte[] initialVector;

  public void RC2Paramteres () {
  }

  public void RC2Paramteres (byte[] asn1OctetString)
     throws ASN1Exception{
    ASN1Decoder rc2asn1 = new BERDecoder(asn1OctetString);
    decode(rc2asn1);
  }

  protected byte[] _engineGetEncoded()
     throws IOException {
    try {
      DEREncoder enc = new DEREncoder ();
      encode(enc);
      return enc.toByteArray();
    } catch (ASN1Exception e) {
      // ASN.1 failures surface as IOException, the only checked exception this method declares.
      throw new IOException(e.toString());
    }
  }


  protected byte[] _engineGetEncoded(String format)
     throws IOException {
    // The format argument is ignored and the call goes to engineGetEncoded without it.
    return engineGetEncoded();
  }


  protected AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec)
     throws InvalidParameterSpecException {
    if (RC2ParameterSpec.class.isAssignableFrom(paramSpec)) {
      return new RC2ParameterSpec(effectiveKeyBits, initialVector);
    } else if (KeySizeSpec.class.isAssignableFrom(paramSpec)) {
		// The key size is reported in bytes, so 40 effective bits gives 5 and 128 gives 16.
		return new KeySizeSpec (effectiveKeyBits / 8);
	} else {
      throw new InvalidParameterSpecException("Not a RC2ParameterSpec assignable spec");
    }
  }


  protected void _engineInit(java.security.spec.AlgorithmParameterSpec paramSpec)
     throws InvalidParameterSpecException {
	// The spec goes through AutoJCE.toJCEX first, so the RC2ParameterSpec check applies to the
	// converted object.
	paramSpec= (AlgorithmParameterSpec) AutoJCE.toJCEX(paramSpec);
    if (paramSpec instanceof RC2ParameterSpec) {
      effectiveKeyBits = ((RC2ParameterSpec)paramSpec).getEffectiveKeyBits();
      initialVector = ((RC2ParameterSpec)paramSpec).getIV();
    } else {
      throw new InvalidParameterSpecException("Not a RC2ParameterSpec");
    }
  }


  protected void _engineInit (byte[] asn1data)
     throws IOException {
    try {
      decode(new BERDecoder(asn1data));
    } catch (ASN1Exception e) {
      throw new IOException(e.toString());
    }
  }


  protected void _engineInit (byte[] asn1data, String format)
     throws IOException {
    // The format is ignored; the bytes are always read as BER.
    _engineInit(asn1data);
  }


  protected String _engineToString () {
    return "Lordara RC2Parameters (ASN.1 Encoding)";
  }


  public void decode (ASN1Decoder rc2asn1)
     throws ASN1Exception {
    int version;
    int seqid;

    seqid = rc2asn1.decodeSequence();
    // 2 is the ASN.1 INTEGER tag of the optional version field
    if (!rc2asn1.nextIsOptional(ASN1Tag.INTEGER)) {
      // A version read here is mapped to bits: 160 means 40, 120 means 64, 58 means 128, and any
      // value of 256 or more is the bit count itself; anything else is rejected.
      version = rc2asn1.decodeIntegerAsInt();
      if (version == 160)
         effectiveKeyBits = 40;
      else if (version == 120)
         effectiveKeyBits = 64;
      else if (version == 58)
         effectiveKeyBits = 128;
      else if (version >= 256)
         effectiveKeyBits = version;
      else throw new ASN1Exception ("RC2 version is not recognized.");
    } else {
      // With no version read, 128 bits is assumed, the same case in which encode leaves the
      // version out.
      effectiveKeyBits = 128;
    }
    initialVector = rc2asn1.decodeOctetString();
    // The IV must be exactly 8 bytes; any other length fails the decode.
    if (initialVector.length != 8)
      throw new ASN1Exception ("RC2 Initial vector length: " +
                               new Integer(initialVector.length) +
                               " which should be 8");
    rc2asn1.endOf(seqid);
  }

  public void encode (ASN1Encoder enc)
     throws ASN1Exception {
    int seqid;
    int version;

    seqid = enc.encodeSequence();
    // The version is written only for sizes other than 128, so 40 bits is encoded as 160 and
    // decodes back to 40.
    if (effectiveKeyBits != 128) {
      if (effectiveKeyBits == 40)
         version = 160;
      else if (effectiveKeyBits == 64)
         version = 120;
      else if (effectiveKeyBits == 128)
         version = 58;
      else if (effectiveKeyBits >= 256)
         version = effectiveKeyBits;
      else throw new ASN1Exception ("RC2 version is not recognized.");
      enc.encodeInteger(version);
    }
    enc.encodeOctetString(initialVector);
    enc.endOf(seqid);
  }

}
