package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * The <tt>HashContent</tt> data definition.  The ASN.1 specification
 * for the <tt>HashContent</tt> type is as follows:
 *
 * <pre>
 *  HashContent ::= SEQUENCE {
 *          idn      PrintableString,
 *          random   BIT STRING
 *  }
 * </pre>
 */
public class HashContent implements ASN1Type {
    /**
     * Stays null until setIdn or decode sets it; the no-argument constructor leaves it unset.
     */
    private String idn;
    private ASN1BitString random;
    /**
     * Number of random bytes drawn per instance; 20 bytes make a 160-bit BIT STRING.
     */
    private static int randomLength = 20;

    /**
     * Construct a <tt>HashContent</tt> with fresh random data and no IDN.
     */
    public HashContent() {
        // A new SecureRandom per instance supplies the random field.
        Random src = new SecureRandom();
        byte [] data = new byte[randomLength];

        src.nextBytes(data);

        this.random = new ASN1BitString();
        this.random.setByteArray(data);
    }

    /**
     * Construct a <tt>HashContent</tt> for the given IDN data.
     */
    public HashContent(String idn) {
        this();
        this.setIdn(idn);
    }

    /**
     * Fills both fields from a DER-encoded HashContent, so the random field comes from the input
     * and not from SecureRandom.
     */
    public HashContent(byte [] buf) throws ASN1Exception {
        DERDecoder d = new DERDecoder(buf);
        this.decode(d);
    }

    public void decode(ASN1Decoder d) throws ASN1Exception {
        int seq = d.decodeSequence();
        this.idn = d.decodePrintableString();
        this.random = d.decodeBitString();
        d.endOf(seq);
    }

    public void encode(ASN1Encoder e) throws ASN1Exception {
        // Fields are written in the order of the ASN.1 SEQUENCE, and decode reads them in the same
        // order.
        int seq = e.encodeSequence();
        e.encodePrintableString(this.idn);
        e.encodeBitString(this.random);
        e.endOf(seq);
    }

    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder e = new DEREncoder();

        this.encode(e);
        return e.toByteArray();
    }

    /**
     * Get the IDN String.
     *
     * @return this <tt>HashContent</tt> objects IDN data.
     */
    public String getIdn() {
        return this.idn;
    }

    /**
     * Get the random data.
     *
     * @return this <tt>HashContent</tt> objects random data.
     */
    public byte[] getRandom() {
        return this.random.getAsByteArray();
    }

    /**
     * Set the IDN String.
     *
     * @param idn The IDN String.
     */
    public void setIdn(String idn) {
        this.idn = idn;
    }
}
