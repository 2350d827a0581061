/*
 * Declares the operations that write ASN.1 values into BER or DER output; concrete subclasses
 * supply every method except the whole-array encodeOctetString. Constructed values follow a token
 * protocol: encodeSequence, encodeSet, their OF forms, encodeExplicit and encodeConstructedString
 * return an int, and the caller later passes that int to endOf once the contents are written.
 * Callers shown here close an inner token before its outer one, for example DigestInfo before
 * MacData.
 */
package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
* This class is used to encode ASN.1 primitives into BER/DER data.
*
* @see ASN1Decoder
*/
public abstract class ASN1Encoder extends ASN1Tag
{
    /**
     * Declared abstract, so each concrete encoder must provide its own toString instead of
     * inheriting Object's.
     */
    public abstract String toString();

    public abstract void encodeBoolean(boolean v)
        throws ASN1Exception;

    /**
     * The int, long and BigInteger overloads let a caller pass a value in its own width without
     * converting it first.
     */
    public abstract void encodeInteger(int v)
        throws ASN1Exception;

    public abstract void encodeInteger(long v)
        throws ASN1Exception;

    public abstract void encodeInteger(BigInteger v)
        throws ASN1Exception;

    public abstract void encodeNull()
        throws ASN1Exception;

    public abstract void encodeEnumeration(int v)
        throws ASN1Exception;

    public abstract void encodeUTCTime(Date d)
        throws ASN1Exception;

    public abstract void encodeGeneralizedTime(Date d)
        throws ASN1Exception;

    public abstract void encodeGeneralizedTimeMillis(Date d)
        throws ASN1Exception;

    public abstract void encodeObjectIdentifier(String oid)
        throws ASN1Exception;

    /**
     * AlgorithmID and AnotherName call this ASN1OID form; the String form takes the OID as text.
     */
    public abstract void encodeObjectIdentifier(ASN1OID oid)
        throws ASN1Exception;

    /**
     * Encodes the whole array by delegating with offset 0 and length v.length; a null array throws
     * NullPointerException here, before any subclass code runs.
     */
    public void encodeOctetString(byte[] v)
        throws ASN1Exception
    {
        encodeOctetString(v, 0, v.length);
    }

    public abstract void encodeOctetString(byte[] v, int offset, int len)
        throws ASN1Exception;

    public abstract void encodeBitString(ASN1BitString v)
        throws ASN1Exception;

    public abstract void encodePrintableString(String v)
        throws ASN1Exception;

    public abstract void encodeVisibleString(String v)
        throws ASN1Exception;

    public abstract void encodeT61String(String v)
        throws ASN1Exception;

    public abstract void encodeIA5String(String v)
        throws ASN1Exception;

    public abstract void encodeNumericString(String v)
        throws ASN1Exception;

    public abstract void encodeBMPString(String v)
        throws ASN1Exception;

    public abstract void encodeUTF8String(String v)
        throws ASN1Exception;

    /**
     * Writes bytes that are already encoded, without wrapping them; SafeBag values, AlgorithmID
     * parameters and AnotherName values pass through here.
     */
    public abstract void encodeAny(byte[] v)
        throws ASN1Exception;

    public abstract void encodeAny(ASN1Any v)
        throws ASN1Exception;

    public abstract void encodeAny(byte[] v, int offset, int len)
        throws ASN1Exception;

    /**
     * Returns a token for the opened tag; the wrapped value is encoded next and then closed with
     * endOf on this token, as AnotherName.encode does.
     */
    public abstract int encodeExplicit(int tag)
        throws ASN1Exception;

    public abstract int encodeExplicit(int tag, boolean b)
        throws ASN1Exception;

    /**
     * The returned int marks the open sequence; each element encoded before the matching endOf
     * becomes part of it.
     */
    public abstract int encodeSequence()
        throws ASN1Exception;

    public abstract int encodeSequence(boolean b)
        throws ASN1Exception;

    public abstract int encodeSet()
        throws ASN1Exception;

    public abstract int encodeSet(boolean b)
        throws ASN1Exception;

    public abstract int encodeSequenceOf()
        throws ASN1Exception;

    public abstract int encodeSequenceOf(boolean b)
        throws ASN1Exception;

    public abstract int encodeSetOf()
        throws ASN1Exception;

    public abstract int encodeSetOf(boolean b)
        throws ASN1Exception;

    public abstract int encodeConstructedString(int tag)
        throws ASN1Exception;

    public abstract void encodeChoice(int index, int[] expectedTags)
        throws ASN1Exception;

    public abstract boolean encodeDefault()
        throws ASN1Exception;

    /**
     * Closes the structure whose opening call returned this token.
     */
    public abstract void endOf(int token)
        throws ASN1Exception;

    public abstract void finish()
        throws ASN1Exception;

    public abstract void nextIsImplicit(int tag)
        throws ASN1Exception;

    public abstract void nextHasSizeConstraints(long min, long max)
        throws ASN1Exception;

    public abstract void nextHasAlphabetConstraint(String s)
        throws ASN1Exception;
}
