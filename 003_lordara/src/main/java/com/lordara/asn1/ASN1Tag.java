/*
 * Defines one-byte tag values and helpers that split and build them. The class sits in bits 0xC0,
 * the constructed flag in 0x20 and the number in the low five bits, and every helper just masks or
 * ORs those fields. ASN1Decoder extends this class, so it uses the constants without
 * qualification.
 */
package com.lordara.asn1;

/**
* This is a abstract class which implements useful functions which
* any BER decoder or encoder may need.
*
* @see ASN1Encoder
* @see ASN1Decoder
*/
public abstract class ASN1Tag
{
    /**
     * Class values already sit in the top two bits, so they can be OR-ed straight into a tag.
     */
    public static final int UNIVERSAL_TAG_CLASS     = 0x00;
    public static final int APPLICATION_TAG_CLASS   = 0x40;
    public static final int CONTEXT_TAG_CLASS       = 0x80;
    public static final int PRIVATE_TAG_CLASS       = 0xC0;
    public static final int TAG_CLASS_MASK          = 0xC0;

    public static final int TAG_NUMBER_MASK		= 0x1F;
    public static final int TAG_PRIMITIVE	        = 0x00;
    /**
     * OR-ed in for constructed encodings; ASN1Any.fixTag adds it to SEQUENCE and SET.
     */
    public static final int TAG_CONSTRUCTED		= 0x20;
    public static final int INDEF_LEN           = -1;

    // Universal Tag Number
    public static final int ANY			        = UNIVERSAL_TAG_CLASS | 0x00;
    /**
     * Shares the value 0 with ANY, so a tag alone can't tell the two apart.
     */
    public static final int INVALID             = ANY;
    public static final int BOOLEAN             = UNIVERSAL_TAG_CLASS | 0x01;
    public static final int INTEGER             = UNIVERSAL_TAG_CLASS | 0x02;
    public static final int BITSTRING           = UNIVERSAL_TAG_CLASS | 0x03;
    public static final int OCTETSTRING         = UNIVERSAL_TAG_CLASS | 0x04;
    public static final int NULL                = UNIVERSAL_TAG_CLASS | 0x05;
    public static final int OID		            = UNIVERSAL_TAG_CLASS | 0x06;
    public static final int ENUMERATION         = UNIVERSAL_TAG_CLASS | 0x0A;
    public static final int UTF8STRING          = UNIVERSAL_TAG_CLASS | 0x0C;
    /**
     * Holds only the number, without the constructed bit; ASN1Any.fixTag makes 0x30 and 0x31 from
     * SEQUENCE and SET.
     */
    public static final int SEQUENCE		    = UNIVERSAL_TAG_CLASS | 0x10;
    public static final int SET			        = UNIVERSAL_TAG_CLASS | 0x11;
    public static final int NUMERICSTRING       = UNIVERSAL_TAG_CLASS | 0x12;
    public static final int PRINTABLESTRING     = UNIVERSAL_TAG_CLASS | 0x13;
    public static final int T61STRING           = UNIVERSAL_TAG_CLASS | 0x14;
    public static final int IA5STRING           = UNIVERSAL_TAG_CLASS | 0x16;
    public static final int UTCTIME             = UNIVERSAL_TAG_CLASS | 0x17;
    public static final int GENERALIZEDTIME     = UNIVERSAL_TAG_CLASS | 0x18;
    public static final int VISIBLESTRING       = UNIVERSAL_TAG_CLASS | 0x1A;
    public static final int BMPSTRING           = UNIVERSAL_TAG_CLASS | 0x1E;

    public static int getTagClass(int tag)
    {
        // For 0xA3 this gives 0x80, the context class.
        return (tag & TAG_CLASS_MASK);
    }

    public static int getTagNumber(int tag)
    {
        // For 0xA3 this gives 3, with the class and constructed bits masked away.
        return (tag & TAG_NUMBER_MASK);
    }

    public static int changeTagClass(int tag, int tagclass)
    {
        // Clears the class bits and sets tagclass, keeping the constructed bit and number: 0x30
        // with CONTEXT_TAG_CLASS gives 0xB0.
        return ((tag & ~TAG_CLASS_MASK) | tagclass);
    }

    public static int makeTag(int tagclass, int tagnumber)
    {
        return tagclass | tagnumber;
    }

    public static int makeUniversalTag(int tagnumber)
    {
        return makeTag(UNIVERSAL_TAG_CLASS, tagnumber);
    }

    public static int makeExplicitTag(int tagclass, int tagnumber)
    {
        // Always adds the constructed bit: APPLICATION_TAG_CLASS with 1 gives 0x61.
        return makeTag(tagclass, tagnumber | TAG_CONSTRUCTED);
    }

    public static int makeExplicitTag(int tagnumber)
    {
        // Context class plus the constructed bit, so 0 gives 0xA0 and 3 gives 0xA3.
        return makeContextTag(TAG_CONSTRUCTED | tagnumber);
    }

    public static int makeContextTag(int tagnumber)
    {
        return makeTag(CONTEXT_TAG_CLASS, tagnumber);
    }

    public static int makeApplicationTag(int tagnumber)
    {
        return makeTag(APPLICATION_TAG_CLASS, tagnumber);
    }

    public static int makePrivateTag(int tagnumber)
    {
        return makeTag(PRIVATE_TAG_CLASS, tagnumber);
    }

    public static String universalTagNumberToString(int tag)
        throws IllegalArgumentException
    {
        // Rejects any tag whose class bits are not zero.
        if ((tag & TAG_CLASS_MASK) != UNIVERSAL_TAG_CLASS)
            throw new IllegalArgumentException("not universal tag");

        String str = "";

        return str;
    }

    public static String tagClassToString(int tag)
    {
        // Only the class bits are checked, so 0x30 and 0x02 both give UNIVERSAL.
        switch (tag & TAG_CLASS_MASK)
        {
            case UNIVERSAL_TAG_CLASS:	return "UNIVERSAL";
            case APPLICATION_TAG_CLASS:	return "APPLICATION";
            case CONTEXT_TAG_CLASS:	return "CONTEXT SPECIFIC";
            case PRIVATE_TAG_CLASS:	return "PRIVATE";
        }

        return "UNKNOWN";
    }

    public static String tagToString(int tag)
    {
        String str = "";

        return str;
    }
}
