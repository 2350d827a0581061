/*
 * Keeps an ASN.1 value as raw DER bytes and converts between those bytes, typed ASN.1 objects and
 * Java strings. Setters either store bytes as given or run a fresh DEREncoder and keep its output,
 * and getDecoder wraps the stored bytes in a DERDecoder to read them back. The static string
 * helpers take a universal string tag from the caller or from ASN1StringFactory, then call the
 * matching encoder or decoder method. The stored array is not copied on the way in or out, so the
 * caller and this object share it.
 */
package com.lordara.asn1;

import com.lordara.cryptox.util.Hex;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the DER encoding of an arbitrary ASN.1 value.
 */
public class ASN1Any implements Serializable {
    /**
     * holds internal value of the "any" type as a byte array.
     */
    private byte[] value;
    /**
     * Leaves the value null, so getDecoder and getValueAsString return null until a setter runs.
     */
    public ASN1Any() {
        this.value = null;
    }

    /**
     * Stores the caller's array itself, so fixTag later changes that same array.
     */
    public ASN1Any(byte[] b) {
        value = b;
    }

    /**
     * Matches another ASN1Any or a bare byte array by content; Arrays.equals makes two null values
     * equal, and any other type is unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ASN1Any) {
            return Arrays.equals(value, ((ASN1Any) obj).getValue());
        } else if (obj instanceof byte[]) {
            return Arrays.equals(value, (byte[]) obj);
        }
        return false;
    }

    public void setValue(byte[] b) {
        this.value = b;
    }

    /**
     * If encoding throws, the exception propagates before the assignment, so the old value stays.
     */
    public void setValue(ASN1Type obj) throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        obj.encode(enc);
        value = enc.toByteArray();
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueAsString() throws ASN1Exception {
        ASN1Decoder dec = getDecoder();
        if (dec == null) {
            return null;
        }
        return decodeAsString(dec);
    }

    /**
     * A tag of -1 makes encodeAsString choose the tag from the characters of str.
     */
    public void setString(String str) throws ASN1Exception {
        setString(str, -1);
    }

    public void setString(String str, int tag) throws ASN1Exception {
        DEREncoder enc = new DEREncoder();
        ASN1Any.encodeAsString(enc, str, tag);
        this.value = enc.toByteArray();
        enc.finish();
    }

    public ASN1Decoder getDecoder() {
        ASN1Decoder dec = null;
        if (value != null) {
            dec = new DERDecoder(value);
        }
        return dec;
    }

    /**
     * Passes a throwaway one-element array, so the decoded tag is dropped.
     */
    public static String decodeAsString(ASN1Decoder dec)
            throws ASN1Exception {
        return decodeAsString(dec, new int[1]);
    }

    /**
     * Peeks at the tag without consuming it, decodes with the matching string method and writes
     * that tag to tag[0], which must exist.
     */
    public static String decodeAsString(ASN1Decoder dec, int[] tag)
            throws ASN1Exception {
        int nextTag = dec.peekNextTag();
        String str;
        switch (nextTag) {
            case ASN1Tag.OCTETSTRING:
                // octet strings are dumped but not accepted as a string type
                Hex.prettyDump(dec.decodeOctetString());
                break;
            case ASN1Tag.IA5STRING:
                str = dec.decodeIA5String();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.PRINTABLESTRING:
                str = dec.decodePrintableString();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.T61STRING:
                str = dec.decodeT61String();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.BMPSTRING:
                str = dec.decodeBMPString();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.UTF8STRING:
                str = dec.decodeUTF8String();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.VISIBLESTRING:
                str = dec.decodeVisibleString();
                tag[0] = nextTag;
                return str;
            case ASN1Tag.NUMERICSTRING:
                str = dec.decodeNumericString();
                tag[0] = nextTag;
                return str;
        }
        // Reached for any tag outside the string cases, and for an octet string after it was read;
        // tag[0] is left unchanged.
        throw new ASN1Exception("Unsupported String Type : " + nextTag);
    }

    public byte[] getEncoded() {
        return value;
    }

    /**
     * Overwrites the identifier octet, the first stored byte, which must exist. SEQUENCE 0x10
     * becomes 0x30 and SET 0x11 becomes 0x31.
     */
    public void fixTag(int tag) {
        if (tag == ASN1Tag.SEQUENCE ||
                tag == ASN1Tag.SET) {
            tag |= ASN1Tag.TAG_CONSTRUCTED;
        }
        value[0] = (byte) tag;
    }

    public static void encodeAsString(ASN1Encoder enc, String str)
            throws ASN1Exception {
        encodeAsString(enc, str, -1);
    }


    public static void encodeAsString(ASN1Encoder enc, String str, int tag)
            throws ASN1Exception {
        // Any tag of zero or less means detect from the text. OCTETSTRING, which parses str as
        // hex, comes only from an explicit tag, since identifyStringTag returns only
        // character-string tags.
        int t = (tag > 0) ? tag : ASN1StringFactory.identifyStringTag(str);
        switch (t) {
            case ASN1Tag.OCTETSTRING:
                enc.encodeOctetString(Hex.parseHexaString(str));
                return;
            case ASN1Tag.IA5STRING:
                enc.encodeIA5String(str);
                return;
            case ASN1Tag.PRINTABLESTRING:
                enc.encodePrintableString(str);
                return;
            case ASN1Tag.T61STRING:
                enc.encodeT61String(str);
                return;
            case ASN1Tag.BMPSTRING:
                enc.encodeBMPString(str);
                return;
            case ASN1Tag.UTF8STRING:
                enc.encodeUTF8String(str);
                return;
            case ASN1Tag.VISIBLESTRING:
                enc.encodeVisibleString(str);
                return;
            case ASN1Tag.NUMERICSTRING:
                enc.encodeNumericString(str);
                return;
        }
    }
}
