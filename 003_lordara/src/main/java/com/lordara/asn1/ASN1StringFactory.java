package com.lordara.asn1;

public class ASN1StringFactory
{
    /**
     * Indexed by ASCII code 0 to 127. Bit 0x01 is read by isPrintable, 0x02 by isIA5, 0x04 by
     * isNumeric and 0x08 by isVisible.
     */
    private static byte[] charClassTable =
    {
        /* 00 nul */ 0x00,
        /* 01 soh */ 0x00,
        /* 02 stx */ 0x00,
        /* 03 etx */ 0x00,
        /* 04 eot */ 0x00,
        /* 05 enq */ 0x00,
        /* 06 ack */ 0x00,
        /* 07 bel */ 0x00,
        /* 08 bs  */ 0x00,
        /* 09 ht  */ 0x00,
        /* 0a nl  */ 0x00,
        /* 0b vt  */ 0x00,
        /* 0c np  */ 0x00,
        /* 0d cr  */ 0x00,
        /* 0e so  */ 0x00,
        /* 0f si  */ 0x00,
        /* 10 dle */ 0x00,
        /* 11 dc1 */ 0x00,
        /* 12 dc2 */ 0x00,
        /* 13 dc3 */ 0x00,
        /* 14 dc4 */ 0x00,
        /* 15 nak */ 0x00,
        /* 16 syn */ 0x00,
        /* 17 etb */ 0x00,
        /* 18 can */ 0x00,
        /* 19 em  */ 0x00,
        /* 1a eof */ 0x00,
        /* 1b esc */ 0x00,
        /* 1c fs  */ 0x00,
        /* 1d gs  */ 0x00,
        /* 1e rs  */ 0x00,
        /* 1f us  */ 0x00,
        /* 20 sp  */ 0x0f,
        /* 21 !   */ 0x0a,
        /* 22 "   */ 0x0a,
        /* 23 #   */ 0x02,
        /* 24 $   */ 0x02,
        /* 25 %   */ 0x0a,
        /* 26 &   */ 0x0a,
        /* 27 '   */ 0x0b,
        /* 28 (   */ 0x0b,
        /* 29 )   */ 0x0b,
        /* 2a *   */ 0x0a,
        /* 2b +   */ 0x0b,
        /* 2c ,   */ 0x0b,
        /* 2d -   */ 0x0b,
        /* 2e .   */ 0x0b,
        /* 2f /   */ 0x0b,
        /* 30 0   */ 0x0f,
        /* 31 1   */ 0x0f,
        /* 32 2   */ 0x0f,
        /* 33 3   */ 0x0f,
        /* 34 4   */ 0x0f,
        /* 35 5   */ 0x0f,
        /* 36 6   */ 0x0f,
        /* 37 7   */ 0x0f,
        /* 38 8   */ 0x0f,
        /* 39 9   */ 0x0f,
        /* 3a :   */ 0x0b,
        /* 3b ;   */ 0x0a,
        /* 3c <   */ 0x0a,
        /* 3d =   */ 0x0b,
        /* 3e >   */ 0x0a,
        /* 3f ?   */ 0x0b,
        /* 40 @   */ 0x02,
        /* 41 A   */ 0x0b,
        /* 42 B   */ 0x0b,
        /* 43 C   */ 0x0b,
        /* 44 D   */ 0x0b,
        /* 45 E   */ 0x0b,
        /* 46 F   */ 0x0b,
        /* 47 G   */ 0x0b,
        /* 48 H   */ 0x0b,
        /* 49 I   */ 0x0b,
        /* 4a J   */ 0x0b,
        /* 4b K   */ 0x0b,
        /* 4c L   */ 0x0b,
        /* 4d M   */ 0x0b,
        /* 4e N   */ 0x0b,
        /* 4f O   */ 0x0b,
        /* 50 P   */ 0x0b,
        /* 51 Q   */ 0x0b,
        /* 52 R   */ 0x0b,
        /* 53 S   */ 0x0b,
        /* 54 T   */ 0x0b,
        /* 55 U   */ 0x0b,
        /* 56 V   */ 0x0b,
        /* 57 W   */ 0x0b,
        /* 58 X   */ 0x0b,
        /* 59 Y   */ 0x0b,
        /* 5a Z   */ 0x0b,
        /* 5b [   */ 0x02,
        /* 5c \   */ 0x02,
        /* 5d ]   */ 0x02,
        /* 5e ^   */ 0x02,
        /* 5f _   */ 0x02,
        /* 60 `   */ 0x02,
        /* 61 a   */ 0x0b,
        /* 62 b   */ 0x0b,
        /* 63 c   */ 0x0b,
        /* 64 d   */ 0x0b,
        /* 65 e   */ 0x0b,
        /* 66 f   */ 0x0b,
        /* 67 g   */ 0x0b,
        /* 68 h   */ 0x0b,
        /* 69 i   */ 0x0b,
        /* 6a j   */ 0x0b,
        /* 6b k   */ 0x0b,
        /* 6c l   */ 0x0b,
        /* 6d m   */ 0x0b,
        /* 6e n   */ 0x0b,
        /* 6f o   */ 0x0b,
        /* 70 p   */ 0x0b,
        /* 71 q   */ 0x0b,
        /* 72 r   */ 0x0b,
        /* 73 s   */ 0x0b,
        /* 74 t   */ 0x0b,
        /* 75 u   */ 0x0b,
        /* 76 v   */ 0x0b,
        /* 77 w   */ 0x0b,
        /* 78 x   */ 0x0b,
        /* 79 y   */ 0x0b,
        /* 7a z   */ 0x0b,
        /* 7b {   */ 0x02,
        /* 7c |   */ 0x02,
        /* 7d }   */ 0x02,
        /* 7e ~   */ 0x02,
        /* 7f del */ 0x00
    };

    /**
     * TLV type identifier for Directory string
     */
    public static final String DIRECTORY_STRING = "DIRECTORYSTRING";

    /**
     * TLV type identifier for IA5 String string
     */
    public static final String IA5_STRING = "IA5STRING";

    /**
     * TLV type identifier for Printable String string
     */
    public static final String PRINTABLE_STRING = "PRINTABLESTRING";

    /**
     * TLV type identifier for UTF8 String string
     */
    public static final String UTF8_STRING = "UTF8STRING";

    /**
     * TLV type identifier for Numeric String string
     */
    public static final String NUMERIC_STRING = "NUMERICSTRING";

    /**
     * TLV type identifier for Visible String string
     */
    public static final String VISIBLE_STRING = "VISIBLESTRING";

    /**
     * TLV type identifier for PKCS 9 String string
     */
    public static final String PKCS9_STRING = "PKCS9STRING";

    /**
     * TLV type identifier for PKCS 9 directory String string
     */
    public static final String PKCS9DIRECTORY_STRING = "PKCS9DIRECTORYSTRING";

    public static boolean isPrintable(byte ch)
    {
        // Bytes 0x80 and above are negative in Java and would index outside the table; they are
        // the bytes of non-ASCII UTF-8 characters and fail every test here and below.
        if ((ch < 0) || ((charClassTable[(int)ch] & 0x01) == 0x00)) return false;
        return true;
    }

    public static boolean isIA5(byte ch)
    {
        if ((ch < 0) || ((charClassTable[(int)ch] & 0x02) == 0x00)) return false;
        return true;
    }

    public static boolean isVisible(byte ch)
    {
        if ((ch < 0) || ((charClassTable[(int)ch] & 0x08) == 0x00)) return false;
        return true;
    }

    public static boolean isNumeric(byte ch)
    {
        if ((ch < 0) || ((charClassTable[(int)ch] & 0x04) == 0x00)) return false;
        return true;
    }

    /**
     * Maps the detected tag onto the requested type, throwing IllegalCharactersException when str
     * needs a wider type. type must not be null; an unlisted type returns the detected tag
     * unchanged.
     */
    public static int identifyStringTag(String type, String str) throws IllegalCharactersException
    {
        int tag = identifyStringTag(str);

        if (type.equals(DIRECTORY_STRING))
        {
            // A directory string widens numeric to printable and IA5 or visible to T61; printable
            // and UTF8 pass unchanged.
            if (tag == ASN1Tag.NUMERICSTRING)
                tag = ASN1Tag.PRINTABLESTRING;
            else if ((tag == ASN1Tag.IA5STRING) || (tag == ASN1Tag.VISIBLESTRING))
                    tag = ASN1Tag.T61STRING;
        }
        else if (type.equals(PRINTABLE_STRING))
        {
            // Numeric and printable content are both accepted and always emitted as
            // PRINTABLESTRING.
            if ((tag != ASN1Tag.PRINTABLESTRING) && (tag != ASN1Tag.NUMERICSTRING))
                throw new IllegalCharactersException(type, str);
            tag = ASN1Tag.PRINTABLESTRING;
        }
        else if (type.equals(IA5_STRING))
        {
            // Every kind below UTF8 in the detection order is accepted as IA5.
            if (tag == ASN1Tag.UTF8STRING)
                throw new IllegalCharactersException(type, str);
            tag = ASN1Tag.IA5STRING;
        }
        else if (type.equals(UTF8_STRING))
        {
            tag = ASN1Tag.UTF8STRING;
        }
        else if (type.equals(VISIBLE_STRING))
        {
            // strings that need IA5 or UTF8 cannot be encoded as VISIBLESTRING
            if ((tag == ASN1Tag.IA5STRING) || (tag == ASN1Tag.UTF8STRING))
                throw new IllegalCharactersException(type, str);
            return ASN1Tag.VISIBLESTRING;
        }
        else if (type.equals(NUMERIC_STRING))
        {
            if (tag != ASN1Tag.NUMERICSTRING)
                throw new IllegalCharactersException(type, str);
            return tag;
        }
        else if (type.equals(PKCS9_STRING))
        {
            // IA5 unless some byte falls outside every table class.
            if (tag == ASN1Tag.UTF8STRING) return ASN1Tag.UTF8STRING;
            return ASN1Tag.IA5STRING;
        }
        else if (type.equals(PKCS9DIRECTORY_STRING))
        {
            // Printable when the content allows it, UTF8 for everything else.
            if (tag == ASN1Tag.NUMERICSTRING) return ASN1Tag.PRINTABLESTRING;
            else if (tag == ASN1Tag.PRINTABLESTRING) return ASN1Tag.PRINTABLESTRING;
            else return ASN1Tag.UTF8STRING;
        }

        return tag;
    }

    /**
     * Returns the narrowest type covering every byte of str, testing numeric, printable, visible,
     * IA5, then UTF8. An empty string gives NUMERICSTRING.
     */
    public static int identifyStringTag(String str)
    {
        // If the UTF8 charset were unavailable, the platform default bytes are kept and the
        // exception is ignored.
        byte[] utf8_encoded = str.getBytes();
        try
        {
            utf8_encoded = str.getBytes("UTF8");
        }
        catch (Exception e)
        {
        }

        int kind = 0;

        int len = utf8_encoded.length;

        for (int i = 0; i < len; i++)
        {
            byte ch = utf8_encoded[i];

            // Tests run narrowest first and kind only ever grows, so one wider byte raises the
            // result for the whole string.
            if (isNumeric(ch)) continue;
            if (isPrintable(ch)) { if (kind <= 0) kind = 1; continue; }
            if (isVisible(ch)) { if (kind < 2) kind = 2; continue; }
            if (isIA5(ch)) { if (kind < 3) kind = 3; continue; }
            // No table class fits, so UTF8 is final and the remaining bytes are not scanned.
            kind = 4;
            break;
        }

        int tag = 0;

        switch (kind)
        {
            case 4: tag = ASN1Tag.UTF8STRING; break;
            case 3: tag = ASN1Tag.IA5STRING; break;
            case 2: tag = ASN1Tag.VISIBLESTRING; break;
            case 1: tag = ASN1Tag.PRINTABLESTRING; break;
            case 0: tag = ASN1Tag.NUMERICSTRING; break;
        }

        return tag;
    }

    /**
     * True only for the plain universal string tags listed; OCTETSTRING and tags carrying class or
     * constructed bits give false.
     */
    public static boolean isString(int tag)
    {
        boolean result = false;

        switch (tag)
        {
            case ASN1Tag.BMPSTRING:
            case ASN1Tag.IA5STRING:
            case ASN1Tag.NUMERICSTRING:
            case ASN1Tag.PRINTABLESTRING:
            case ASN1Tag.T61STRING:
            case ASN1Tag.UTF8STRING:
            case ASN1Tag.VISIBLESTRING:
                result = true;
        }

        return result;
    }
}
