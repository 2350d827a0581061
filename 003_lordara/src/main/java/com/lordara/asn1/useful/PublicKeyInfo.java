package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * SEQUENCE { AlgorithmID, BIT STRING } holding the algorithm and key bits. The class also serves
 * as a PublicKey itself.
 */
public class PublicKeyInfo extends ASN1Object implements PublicKey
{
    protected AlgorithmID algId;
    protected ASN1BitString pkey;

	{
	// This initializer runs before every constructor body, so algId and pkey are never null, and
	// the object starts with no cached encoding.
	algId = new AlgorithmID();
	pkey = new ASN1BitString();

	modified = false;
	encoded = null;
    }

    public PublicKeyInfo()
    {
    }

    /**
     * Create PublicKey instance from an encoded form.
     *
     * @param   encoded  ASN.1 encoded form
     *
     * @throws  ASN1Exception If failed to decode
     **/
    public PublicKeyInfo(byte[] encoded) throws ASN1Exception
    {
	try
	{
	    ASN1Decoder decoder = new DERDecoder(encoded);
	    decode(decoder);
	    // The input is cloned, so later changes to the caller's array cannot alter the cached
	    // encoding.
	    this.encoded = (byte[])encoded.clone();
	    modified = false;
	} catch (ASN1Exception ae) {
	throw ae;
	}
    }

    /**
     * @exception  InvalidKeyException If key format is neither X.509 nor X509
     **/
    public PublicKeyInfo( PublicKey publicKey ) throws InvalidKeyException
    {
	// setPublicKey then decodes the key's own X.509 encoding into algId and pkey.
	algId.setAlgorithm(publicKey.getAlgorithm());
	setPublicKey( publicKey );
    }

    /**
     * Return parameters of algorithm as ASN.1 encoded form.
     *
     * @return Parameters of algID, or null if it don't have parameters.
     **/
    public byte[] getAlgParameter()
    {
	byte ret[] = null;

	// because [DUMMY NULL] may present ASN1Object.
	if (algId.hasParameter())
	{
	    ret = algId.getParameter();
	}

	return ret;
    }

    /**
     * Set parameters of algorithm as ASN.1 encoded form.
     *
     * @param  parameter  ASN.1 encoded parameter
     **/
    public void setAlgParameter(byte parameter[])
    {
	// Every setter raises modified, because the stored encoding no longer matches the fields.
	modified = true;
	algId.setParameter(parameter);
    }

    /**
     * @return  Name of algorithm in String.
     **/
    public String getAlgName()
    {
	return algId.getAlgName();
    }

    /**
     * @return  Algorithm as stored in algId.
     **/
    public String getAlg()
    {
	return algId.getAlg();
    }

    /**
     * @return  Contents of the subjectPublicKey bit string
     **/
    public byte[] getPublicKeyAsByteArray()
    {
	return pkey.getAsByteArray ();
    }

    public byte[] getPublicKeyAsIdentifier()
    {
	return getPublicKeyAsIdentifier("SHA1");
    }

    /**
     * Digests only the bit-string contents, not the whole encoding. With the default SHA-1 this
     * gives 20 bytes. An unknown digest algorithm returns null.
     */
    public byte[] getPublicKeyAsIdentifier(String algorithm)
    {
	try
	{
	    MessageDigest md = MessageDigest.getInstance(algorithm);
	    return md.digest (pkey.getAsByteArray());
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    /**
     * Set algorithm.
     *
     * @param   algorithm   Algorithm.
     **/
    public void setAlgorithm(AlgorithmID algorithm)
    {
	modified = true;
	// A clone is kept, so later changes to the caller's AlgorithmID do not reach this object.
	algId = (AlgorithmID)algorithm.clone();
    }

    /**
     * Set algorithm name.
     *
     * @param   algorithm   algorithm name in String
     **/
    public void setAlgName(String algorithm)
    {
	modified = true;
	algId.setAlgorithm(algorithm);
    }
    /**
     * Set algorithm name.
     *
     * @param   algorithm   algorithm name in OID
     **/
    public void setAlgName(ASN1OID	algorithm)
    {
	modified = true;
	algId.setAlgorithm(algorithm);
    }

    /**
     * Set PublicKey.
     *
     * @param   publicKey   Contents of the subjectPublicKey bit string
     **/
    public void setPublicKey(byte[] publicKey)
    {
	modified = true;
	pkey.setByteArray(publicKey);
    }

    /**
     * Set PublicKey.
     *
     * @param   publicKey   PublicKey Object
     *
     * @exception InvalidKeyException If key format is neither X.509 nor X509
     **/
    public void setPublicKey(PublicKey publicKey) throws InvalidKeyException
    {
	String format = publicKey.getFormat();
	// Both spellings "X.509" and "X509" are accepted. Any other format is rejected before anything
	// is decoded.
	if (!"X.509".equals(format) && !"X509".equals(format))
	{
	    throw new InvalidKeyException( "Format " + publicKey.getFormat() +
		      " is not supported" );
	}

	try{
	    byte[] encodedKey = publicKey.getEncoded();
	    decode(new DERDecoder(encodedKey));
	    this.encoded = encodedKey;
	}catch(Exception e){
	    // Any failure while encoding or decoding the given key is reported as InvalidKeyException.
	    throw new InvalidKeyException(e.toString() );
	}

	modified = false;
    }

    /**
     * Get PublicKey from PublicKeyInfo
     *
     * @return PublicKey interface.
     **/
    public PublicKey getPublicKey()
    {
	try
	{
	    byte encodedKey[] = getEncoded();
	    if (encodedKey == null)
	    {
		return null;
	    }

	    // Requires the named provider. If the encoding is null, the algorithm or provider is
	    // missing, or generation fails, this object itself is returned as the PublicKey.
	    KeyFactory kf = KeyFactory.getInstance(algId.getAlgName(), "Lordara");

	    return kf.generatePublic(new X509EncodedKeySpec(encodedKey));
	} catch (Exception e) {
	    return this;
	}
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception
    {
	// Fields are read in the same order encode writes them: the algorithm, then the key bit
	// string.
	int  marker = decoder.decodeSequence();
	algId.decode(decoder);
	pkey = decoder.decodeBitString();
	decoder.endOf( marker );
    }

    // PublicKey interface

    public String getFormat()
    {
	return "X.509";
    }

    public String getAlgorithm()
    {
	return algId.getAlgName();
    }

    public byte[] getEncoded()
    {
	try
	{
	    return super.getEncoded();
	}
	catch (ASN1Exception e)
	{
	    return null;
	}
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
	int marker=encoder.encodeSequence();
	algId.encode(encoder);
	encoder.encodeBitString( pkey );
	encoder.endOf(marker);
    }

    public void toString(StringBuffer buf, int indent)
    {
	StringUtil.indent(buf, indent);
	buf.append("Public Key : ");
	buf.append(algId.getAlgName());
	buf.append('\n');
	buf.append(Hex.prettyDump(pkey.getAsByteArray(), 48, ' ', indent + 1));
	buf.append('\n');
    }

    public String toString()
    {
	StringBuffer sb = new StringBuffer(80);
	toString(sb, 0);
	return new String(sb);
    }
}
