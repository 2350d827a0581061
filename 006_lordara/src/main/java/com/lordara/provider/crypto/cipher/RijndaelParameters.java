package com.lordara.provider.crypto.cipher;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.AlgorithmParametersSpi;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.IvParameterSpec;

/**
 * This class represent Lordara RijndaelParameters.
 * Currently this provide the Octet string for IV.
 */
public class RijndaelParameters extends AlgorithmParametersSpi
  implements ASN1Type
{
  /**
   * The only state. The encoding is this IV alone as an OCTET STRING, with no surrounding
   * SEQUENCE.
   */
  protected byte[] initialVector;
  public static int keysize = 16;
 static Class ivParameterSpecClass;

  public RijndaelParameters() {}

  /**
   * Decodes at once, so a malformed buffer makes construction fail with ASN1Exception.
   */
  public RijndaelParameters(byte[] asn1OctetString) throws ASN1Exception
  {
    ASN1Decoder ivParam = new BERDecoder(asn1OctetString);
    decode(ivParam);
  }

  protected byte[] _engineGetEncoded() throws IOException
  {
    DEREncoder enc = new DEREncoder();
    try {
      encode(enc);
      return enc.toByteArray();
    } catch (ASN1Exception e) {
      throw new IOException(e.toString());
    }
  } // ASN.1 의 Binary 형태로 내보냄

  protected byte[] _engineGetEncoded(String format) throws IOException
  {
    return _engineGetEncoded();
  } // 2번째 파라미터를 받지 않음

  /**
   * Get <code>AlgorithmParameterSpec</code> of RijndaelParamters.
   * Currently this method return <code>javax.crypto.spec.IvParameterSpec</code>.
   * If the second parameter paramSpec is not assignable from the
   * IvParameterSpec class, then <code>InvalidParamterSpecException</code>
   * is raised.
   *
   * @param paramSpec The case class of algorithm parameter spec.
   * @return An AlgorithmParameterSpec instance.
   * @exception InvalidParameterSpecException when paramSpec is not
   * assignable from IvParameterSpec class.
   */
  protected AlgorithmParameterSpec _engineGetParameterSpec(Class paramSpec)
    throws InvalidParameterSpecException
  {

	// Only IvParameterSpec or a subclass qualifies. Asking for a supertype such as
	// AlgorithmParameterSpec is refused.
	if (((ivParameterSpecClass == null)
		? (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec"))
		: ivParameterSpecClass)
		.isAssignableFrom(paramSpec))
	{
		return new IvParameterSpec(initialVector);
	} else
		throw new InvalidParameterSpecException("Not a IvParameterSpec assignable spec");
  }

  /**
   * Initializes this parameter object using the parameters specified in
   * <code>algorithmParameterSpec</code>.
   *
   * @param paramSpec the parameter specification.
   * @exception InvalidParameterSpecException if the given parameter
   * specification is inappropriate for the initialization of this
   * parameter object.
   */
  protected void _engineInit(AlgorithmParameterSpec paramSpec)
    throws InvalidParameterSpecException
  {
    // Unlike RC5Parameters, the spec is not passed through AutoJCE.toJCEX, so only javax
    // IvParameterSpec instances are accepted.
    if(paramSpec instanceof IvParameterSpec) {
      initialVector = ((IvParameterSpec)paramSpec).getIV();
    } else {
      throw new InvalidParameterSpecException("Not a IvParameterSpec");
    }
  }

  /**
   * Initializes this parameter with the decode from
   * the specified buffer.
   * The given ASN.1 buffer is decoded and set to the
   * algorithm parameters.
   * @param params ASN1 encoded parameters in the octet string.
   * @exception IOException on decoding errors.
   */
  protected void _engineInit(byte[] params) throws IOException
  { // params 를 가져옴
    try {
      ASN1Decoder dec = new BERDecoder(params);
      decode(dec);
    } catch (ASN1Exception e) {
      throw new IOException(e.toString());
    }
  }

  protected void _engineInit(byte[] params,
                             String format) throws IOException
  {
    _engineInit(params);
  }

  /**
   * Returns a human reablable format of current parameters.
   * @return a String representation of the current parameters.
   */
  protected String _engineToString()
  {
    return "Lordara RijndaelParameter";
  }

  /**
   * Decodes the ASN1 encoded data.
   *
   * @param dec the ASN.1 decoder to read from.
   * @exception ASN1Exception on decoding errors.
   */
  public void decode(ASN1Decoder dec) throws ASN1Exception
  {
    // Reads a single OCTET STRING. Nothing in the buffer after it is read here.
    initialVector = dec.decodeOctetString();
  }

  /**
   * Encodes the ASN1 using the given buffer.
   *
   * @param enc the ASN.1 encoder to write to.
   * @exception ASN1Exception on encoding errors.
   */
  public void encode(ASN1Encoder enc) throws ASN1Exception
  {
    enc.encodeOctetString(initialVector);
  }

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, keeping it as the cause, so the
	 * lookup can sit inside an expression.
	 */
	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
