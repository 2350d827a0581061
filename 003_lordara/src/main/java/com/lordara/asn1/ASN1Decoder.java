package com.lordara.asn1;

import java.math.BigInteger;
import java.util.Date;

/**
* This class is used to decode BER/DER data and produce corresponding
* ASN.1 primitives.
*
* @see ASN1Encoder
*/
public abstract class ASN1Decoder extends ASN1Tag
{
    /**
     * Declared abstract so every decoder must supply its own text form instead of the Object
     * default.
     */
    public abstract String toString();

    /**
    * Returns the length of the whole TLV (Type Length Value)
    * which is not yet decoded. This can be used to skip unknown tags.
    *
    * @return the length of the tag (TLV) which is not yet decoded.
    */
    public abstract int getTLVLength() throws ASN1Exception;

    /**
    * Returns the tag of a TLV which will be decoded next.
    *
    * @return the tag of the next TLV.
    */
    public abstract int peekNextTag() throws ASN1Exception;

    /**
    * Returns length of a V of TLV which will be decoded next.
    *
    * @return the length of V of next TLV.
    */
    public abstract int peekNextValueLength() throws ASN1Exception;

    /**
    * Skips a TLV.
    */
    public abstract void skipNextTag() throws ASN1Exception;

    /**
    * Allows this decoder to decode BER encoded data rather
    * than just decoding DER
    * @param b to set if ASN.1 INDEFINITE-LENGTH data is allowed
    */
    public abstract void allowIndefiniteLength(boolean b);

    /**
    * @return true if this decoder allows BER encoded data rather than DER
    */
    public abstract boolean IndefiniteLengthAllowed();

    /**
     * ASN1Any.decodeAsString peeks the tag first and then calls the matching string decoder below,
     * so these decoders must accept the universal string tags that ASN1Tag defines.
     */
    public abstract boolean decodeBoolean()
        throws ASN1Exception;

    public abstract int decodeIntegerAsInt()
        throws ASN1Exception;

    public abstract long decodeIntegerAsLong()
        throws ASN1Exception;

    public abstract BigInteger decodeInteger()
        throws ASN1Exception;

    public abstract void decodeNull()
        throws ASN1Exception;

    public abstract int decodeEnumeration()
        throws ASN1Exception;

    public abstract Date decodeUTCTime()
        throws ASN1Exception;

    public abstract Date decodeGeneralizedTime()
        throws ASN1Exception;

    public abstract ASN1OID decodeObjectIdentifier()
        throws ASN1Exception;

    public abstract byte[] decodeOctetString()
        throws ASN1Exception;

    public abstract ASN1BitString decodeBitString()
        throws ASN1Exception;

    public abstract String decodePrintableString()
        throws ASN1Exception;

    public abstract String decodeVisibleString()
        throws ASN1Exception;

    public abstract String decodeT61String()
        throws ASN1Exception;

    /**
     * Teletex is the other name for T61String; this only forwards, so a subclass overrides
     * decodeT61String and both calls follow it.
     */
    public String decodeTeletexString()
        throws ASN1Exception
    {
        return decodeT61String();
    }

    public abstract String decodeIA5String()
        throws ASN1Exception;

    public abstract String decodeNumericString()
        throws ASN1Exception;

    public abstract String decodeBMPString()
        throws ASN1Exception;

    public abstract String decodeUTF8String()
        throws ASN1Exception;

    public abstract String decodeUTF8StringBadEncoding(String encoding)
        throws ASN1Exception;

    public abstract ASN1Any decodeAny()
        throws ASN1Exception;

    public abstract byte[] decodeAnyAsByteArray()
        throws ASN1Exception;

    public abstract int decodeExplicit(int tag)
        throws ASN1Exception;

    public abstract int decodeSequence()
        throws ASN1Exception;

    public abstract int decodeSet()
        throws ASN1Exception;

    public abstract int decodeSequenceOf()
        throws ASN1Exception;

    public abstract int decodeSetOf()
        throws ASN1Exception;

    public abstract int decodeChoice(int[] expectedTags)
        throws ASN1Exception;

    public abstract boolean endOf(int tag)
        throws ASN1Exception;

    public abstract void nextIsImplicit(int tag)
        throws ASN1Exception;

    public abstract boolean nextIsOptional(int tag)
        throws ASN1Exception;

    public abstract boolean nextIsDefault(int tag)
        throws ASN1Exception;

    public abstract void nextHasSizeConstraints(long min, long max)
        throws ASN1Exception;

    public abstract void nextHasAlphabetConstraint(String s)
        throws ASN1Exception;
}
