package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;

import java.util.Arrays;

/**
 * ASN.1 AlgorithmIdentifier :
 * <pre>
 * AlgorithmIdentifier ::= SEQUENCE {
 *      algorithm       OBJECT IDENTIFIER,
 *      parameters      ANY DEFINED BY algorithm OPTIONAL }
 * </pre>
 * Names are looked up in the OIDDictionary. Parameters are kept in their
 * encoded form; without parameters a NULL is encoded unless
 * <code>omitParameter(true)</code> (or a decoded value without parameters).
 */
public class AlgorithmID extends ASN1Object implements Cloneable
{
    public static final AlgorithmID SHA1 = new AlgorithmID("1.3.14.3.2.26");
    public static final AlgorithmID SHA256 = new AlgorithmID("2.16.840.1.101.3.4.2.1");
    public static final AlgorithmID SHA384 = new AlgorithmID("2.16.840.1.101.3.4.2.2");
    public static final AlgorithmID SHA512 = new AlgorithmID("2.16.840.1.101.3.4.2.3");
    public static final AlgorithmID MD5 = new AlgorithmID("1.2.840.113549.2.5");
    public static final AlgorithmID HMACWithSHA1 = new AlgorithmID("1.2.840.113549.2.7");
    public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1");

    private static final byte[] NULL_PARAMETER = { 0x05, 0x00 };

    protected ASN1OID algorithm = new ASN1OID();
    protected byte[] parameter;
    protected boolean omitParameter;

    public AlgorithmID()
    {
    }

    /**
     * @param algorithm  algorithm name or OID
     */
    public AlgorithmID(String algorithm)
    {
	setAlgorithm(algorithm);
    }

    /**
     * @param algorithm  algorithm name or OID
     * @param parameter  encoded parameters, or null
     */
    public AlgorithmID(String algorithm, byte[] parameter)
    {
	setAlgorithm(algorithm);
	setParameter(parameter);
    }

    public void setAlgorithm(String algorithm)
    {
	this.algorithm = new ASN1OID(algorithm);
	modified = true;
    }

    public void setAlgorithm(ASN1OID algorithm)
    {
	this.algorithm = (ASN1OID)algorithm.clone();
	modified = true;
    }

    /**
     * @return OID of the algorithm.
     */
    public String getAlg()
    {
	return algorithm.get();
    }

    /**
     * @return name of the algorithm, or its OID if it has no name.
     */
    public String getAlgName()
    {
	return algorithm.getName();
    }

    /**
     * @return encoded parameters, or null.
     */
    public byte[] getParameter()
    {
	return parameter;
    }

    public void setParameter(byte[] parameter)
    {
	this.parameter = parameter;
	modified = true;
    }

    /**
     * @return true if there are parameters other than NULL.
     */
    public boolean hasParameter()
    {
	return parameter != null && !Arrays.equals(parameter, NULL_PARAMETER);
    }

    /**
     * @param omit  true to leave out the parameters field when there are
     *              no parameters, false to encode NULL.
     */
    public void omitParameter(boolean omit)
    {
	omitParameter = omit;
	modified = true;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
	int marker = encoder.encodeSequence();
	encoder.encodeObjectIdentifier(algorithm);
	if (parameter != null)
	{
	    encoder.encodeAny(parameter);
	}
	else if (!omitParameter)
	{
	    encoder.encodeNull();
	}
	encoder.endOf(marker);
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception
    {
	int marker = decoder.decodeSequence();
	algorithm = decoder.decodeObjectIdentifier();
	if (decoder.nextIsOptional(ASN1Tag.ANY))
	{
	    parameter = null;
	    omitParameter = true;
	}
	else
	{
	    parameter = decoder.decodeAnyAsByteArray();
	    omitParameter = false;
	}
	decoder.endOf(marker);
	modified = true;
    }

    public Object clone()
    {
	AlgorithmID cloned = new AlgorithmID();
	cloned.algorithm = (ASN1OID)algorithm.clone();
	cloned.parameter = (parameter != null) ? (byte[])parameter.clone() : null;
	cloned.omitParameter = omitParameter;
	return cloned;
    }

    /**
     * Same OID and same parameters (NULL and no parameters are the same).
     */
    public boolean equals(Object obj)
    {
	if (!(obj instanceof AlgorithmID))
	{
	    return false;
	}
	AlgorithmID other = (AlgorithmID)obj;
	if (!algorithm.equals(other.algorithm))
	{
	    return false;
	}
	if (!hasParameter() || !other.hasParameter())
	{
	    return hasParameter() == other.hasParameter();
	}
	return Arrays.equals(parameter, other.parameter);
    }

    public int hashCode()
    {
	return (algorithm.get() != null) ? algorithm.hashCode() : 0;
    }

    public String toString()
    {
	return getAlgName();
    }
}
