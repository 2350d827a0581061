package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.security.cert.X509Certificate;
import java.util.StringTokenizer;

/**
 * This class represents X509v3 extension, Key Usage.
 * 
 * Its OID is 2.5.29.15.
 * <p>
 * <pre>
 * KeyUsage ::= BIT STRING {
 *      digitalSignature        (0),
 *      nonRepudiation          (1),
 *      keyEncipherment         (2),
 *      dataEncipherment        (3),
 *      keyAgreement            (4),
 *      keyCertSign             (5),
 *      cRLSign                 (6),
 *      encipherOnly            (7),
 *      decipherOnly            (8) }
 * </pre>
 * </p>
 * 
 */
public class KeyUsage extends Extension
    implements SettableExtension
{

    /**
     * KeyUsage extension OID string.
     */
    public static final String OID = "2.5.29.15";


    /**
     * Key Usage definition - Digital Signature Key.
     */
    public static final int DIGITAL_SIGNATURE = 0x8000;

    /**
     * Key Usage definition - Non Repudiation Key.
     */
    public static final int NON_REPUDIATION   = 0x4000;

    /**
     * Key Usage definition - Key Encipherment.
     */
    public static final int KEY_ENCIPHERMENT  = 0x2000;

    /**
     * Key Usage definition - Data Encipherment.
     */
    public static final int DATA_ENCIPHERMENT = 0x1000;

    /**
     * Key Usage definition - Key Agreement.
     */
    public static final int KEY_AGREEMENT     = 0x0800;

    /**
     * Key Usage definition - Certificate Sign Key.
     */
    public static final int KEY_CERT_SIGN     = 0x0400;

    /**
     * Key Usage definition - CRL Sign Key.
     */
    public static final int CRL_SIGN          = 0x0200;

    /**
     * Key Usage definition - Encipher Only.
     */
    public static final int ENCIPHER_ONLY     = 0x0100;

    /**
     * Key Usage definition - Decipher Only.
     */
    public static final int DECIPHER_ONLY     = 0x0080;

    private byte unusedBits = (byte) 0; // [0, 7]
    /**
     * Bit n of the KeyUsage BIT STRING is 0x8000 >>> n. The high byte is the first content byte
     * (bits 0-7); the low byte holds bit 8 as the second.
     */
    private int usage = 0;

    /**
     * Indexed by the unused-bit count. ANDing keeps only the used high bits of the last content
     * byte.
     */
    private static final byte[] bitMasks = {(byte) 0xff, (byte) 0xfe, (byte) 0xfc, (byte) 0xf8, (byte) 0xf0, (byte) 0xe0, (byte) 0xc0, (byte) 0x80, (byte) 0x00};



    /**
     * Constructs a new KeyUsage object
     * with default values.
     * Note that its mode is critical extension
     * and its usage is nothing(0) now.
     * 
     */
    public KeyUsage() {
        // Critical with no usage, so shouldOmitted is true until a bit is set.
        this(true, 0);
    }

    /**
     * Construct a new KeyUsage object
     * with given criticality and usage.
     * 
     * @param isCritical  criticality of the extension
     * @param usage       Usage of the extension
     */
    public KeyUsage(boolean isCritical, int usage) {
        this.setExtensionID(OID);
        this.setCritical(isCritical);
        this.unusedBits = (byte) 0;
        this.usage = usage;
    }


    /**
     * Constructs a new KeyUsage object with
     * given extension value.
     * 
     * @param extVal  DER-encoding extension value.
     * @exception com.lordara.asn1.ASN1Exception  On decoding(parsing) errors.
     * 
     */
    public KeyUsage(byte[] extVal)
        throws ASN1Exception
    {
        this();
        // The clone keeps the caller's array separate from extVal.
        this.extVal = (byte[]) extVal.clone();
        decodeExtValue0();
    }


    /**
     * Tests if a specific bit mask enabled or not.
     * 
     * @param mask  bit usage mask(DIGITAL_SIGNATURE, etc) to test
     */
    public boolean isProperUsage(int mask) {
        if ((usage&mask) != 0)
            return true;
        else
            return false;
    }


    /**
     * Sets(enables) a specific bit usage mask.
     * 
     * @param mask  bit usage mask(DIGITAL_SIGNATURE, etc) to be set
     */
    public void setUsage(int mask) {
        modified = true;
        // encodeExtValue recomputes unusedBits from usage, so the value stored here does not reach
        // the output.
        unusedBits = (byte) 0;
        this.usage |= mask;
    }


    /**
     * Clears(disables) a specific bit usage mask.
     * 
     * @param mask  bit usage mask(DIGITAL_SIGNATURE, etc) to be cleared
     */
    public void clearUsage(int mask) {
        modified = true;
        unusedBits = (byte) 0;
        this.usage &= ~mask;
    }


    /**
     * Returns boolean array to represent key usage.
     * <p>
     * Note: Array size is 9, and indices 0-8 denote
     * DIGITAL_SIGNATURE, NON_REPUDIATION, KEY_ENCIPHERMENT,
     * DATA_ENCIPHERMENT, KEY_AGREEMENT, KEY_CERT_SIGN,
     * CRL_SIGN, ENCIPHER_ONLY, DECIPHER_ONLY respectively.
     * </p>
     * @return boolean array representing key usage.
     */
    public boolean[] getBooleanArray() {
        boolean[] ret = new boolean[9];

        ret[0] = (usage & DIGITAL_SIGNATURE) != 0;
        ret[1] = (usage & NON_REPUDIATION) != 0;
        ret[2] = (usage & KEY_ENCIPHERMENT) != 0;
        ret[3] = (usage & DATA_ENCIPHERMENT) != 0;
        ret[4] = (usage & KEY_AGREEMENT) != 0;
        ret[5] = (usage & KEY_CERT_SIGN) != 0;
        ret[6] = (usage & CRL_SIGN) != 0;
        ret[7] = (usage & ENCIPHER_ONLY) != 0;
        ret[8] = (usage & DECIPHER_ONLY) != 0;

        return ret;
    }


    protected void encodeExtValue()throws com.lordara.asn1.ASN1Exception {
        byte[] tmp;
        byte length;

        // A second content byte is needed only when DECIPHER_ONLY or a lower bit is set.
        length = ((usage&0xff) > 0)?(byte) 2:(byte) 1;
        tmp = new byte[length + 3]; // tag(1) + length(1) + unusedBits(1) + length

        tmp[0] = (byte) 3; // BIT STRING tag
        // BIT STRING length counts the unused-bits byte plus the content bytes: 2 or 3.
        tmp[1] = (length == 2)?(byte) 3:(byte) 2;

        // find unusedBits
        byte target;
        int  bit;

        target = (length == 2)?(byte) usage:(byte) (usage>>>8);
        // Counts the trailing zero bits of the last content byte, so the encoding ends at the
        // highest-numbered set bit. Example: usage 0xA000 gives last byte 0xA0, five trailing
        // zeros, and the value 03 02 05 A0.
        for (bit = 1, unusedBits = 0; unusedBits < 9 && (target&bit) == 0; bit <<= 1, unusedBits++);

        tmp[2] = unusedBits;
        tmp[3] = (byte) (usage >>> 8);

        if (length == 2) {
            tmp[4] = (byte) usage;
            tmp[4] &= bitMasks[unusedBits];
        } else
            tmp[3] &= bitMasks[unusedBits];

        this.extVal = tmp;
    }


    protected void decodeExtValue()
        throws com.lordara.asn1.ASN1Exception
    {
        byte[] tmp = extVal;

        // Requires tag 3 and at least the tag, length, unused-bits and one content byte.
        if (tmp == null || tmp.length < 4 || tmp[0] != (byte) 3)
            throw new ASN1Exception("Illegal Encoding");

        byte   length = tmp[1];

        // Content must hold the unused-bits byte plus one usage byte and fit in the array. This
        // also ensures tmp[4] exists when length is 3 or more.
        if (length < 2 || tmp.length < length + 2)
            throw new ASN1Exception("Illegal Encoding");

        // tmp[2] is a signed byte, so the lower bound also rejects stored values 0x80 and above.
        if (tmp[2] < 0 || tmp[2] > 7)
            throw new ASN1Exception("Illegal Encoding");

        unusedBits = tmp[2];
        // Masked to 16 bits because the byte is sign-extended before the shift. For example, 0xA0
        // gives 0xA000, not a negative int.
        usage = ((tmp[3] << 8) & 0xffff);
        // content length 3: unused bits byte followed by two usage bytes
        if (length >= 3)
            usage |= ((int) tmp[4] & 0xff);
    }


    protected boolean shouldOmitted() {
        if (usage == 0)
            return true;
        else
            return false;
    }


    public boolean loadExtension(boolean isCritical,
                                 String value,
                                 X509Certificate cert)
    {
        StringTokenizer st;
        String          token;

        this.setCritical(isCritical);

        // Tokens are split on whitespace and commas and matched case-insensitively. Unknown names
        // are skipped, and matches are ORed into the current usage, so earlier bits stay set.
        st = new StringTokenizer(value, "\t\n\r\f, ");
        while (st.hasMoreTokens()) {
            token = st.nextToken().toLowerCase();
            if (token.equals("digitalsignature")) {
                usage |= DIGITAL_SIGNATURE;
            } else if (token.equals("nonrepudiation")) {
                usage |= NON_REPUDIATION;
            } else if (token.equals("keyencipherment")) {
                usage |= KEY_ENCIPHERMENT;
            } else if (token.equals("dataencipherment")) {
                usage |= DATA_ENCIPHERMENT;
            } else if (token.equals("keyagreement")) {
                usage |= KEY_AGREEMENT;
            } else if (token.equals("keycertsign")) {
                usage |= KEY_CERT_SIGN;
            } else if (token.equals("crlsign")) {
                usage |= CRL_SIGN;
            } else if (token.equals("encipheronly")) {
                usage |= ENCIPHER_ONLY;
            } else if (token.equals("decipheronly")) {
                usage |= DECIPHER_ONLY;
            }
        }

        // Returns true even when no token matched.
        return true;
    }


    public void toString(StringBuffer buf, int indent) {
        indent(buf, indent);
        buf.append("X509v3 Key Usage:");
        if (critical)
            buf.append(" critical");
        buf.append('\n');
        indent(buf, indent+1);
        if (isProperUsage(DIGITAL_SIGNATURE))
            buf.append("Digital Signature, ");
        if (isProperUsage(NON_REPUDIATION))
            buf.append("Non Repudiation, ");
        if (isProperUsage(KEY_ENCIPHERMENT))
            buf.append("Key Encipherment, ");
        if (isProperUsage(DATA_ENCIPHERMENT))
            buf.append("Data Encipherment, ");
        if (isProperUsage(KEY_AGREEMENT))
            buf.append("Key Agreement, ");
        if (isProperUsage(KEY_CERT_SIGN))
            buf.append("Certificate Sign, ");
        if (isProperUsage(CRL_SIGN))
            buf.append("CRL Sign, ");
        if (isProperUsage(ENCIPHER_ONLY))
            buf.append("Encipher Only, ");
        if (isProperUsage(DECIPHER_ONLY))
            buf.append("Decipher Only");
        // Removes the ", " left after the last listed usage. Decipher Only is appended without
        // one.
        if (buf.charAt(buf.length()-1) == ' ')
            buf.delete(buf.length()-2, buf.length());
        buf.append('\n');
    }
}
