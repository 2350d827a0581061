/*
 * Pairs an identifier string with a 20-byte random value and converts the pair to and from a DER
 * SEQUENCE of PrintableString and BIT STRING. The no-argument constructor draws the random bytes
 * from a HashDRBG. The byte-array constructor instead takes both fields from the encoding. decode
 * and encode must handle the fields in the same order.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.random.HashDRBG;

/**
 * The <code>HashContent</code> class holds an identifier with a random value.
 * 
 * <pre>
 * 	HashContent ::= SEQUENCE
 * 	{
 *      idn			PrintableString,
 *      random		BIT STRING
 *  }
 * </pre>
 */
public class HashContent implements ASN1Type {

    ///////////////////////////////////////////////////////////////////////////////////
    //  variables
    ///////////////////////////////////////////////////////////////////////////////////
    private String idn;
    /**
     * Set once at construction or by decode, and no setter replaces it.
     */
    private ASN1BitString random;

    ///////////////////////////////////////////////////////////////////////////////////
    //  constructors
    ///////////////////////////////////////////////////////////////////////////////////
    public HashContent() {
        // RANDOM_SIZE is a static field, initialised when the class loads, before any constructor
        // runs, so this allocation sees 20.
        byte[] randomBytes = new byte[RANDOM_SIZE];

        //	dynamic salt
        try {
            // Any failure creating or running the generator becomes an unchecked RuntimeException,
            // so no object is returned without a random value.
            HashDRBG drbg = new HashDRBG("SHA224");
            drbg.nextBytes(randomBytes);
        } catch (Exception e) {
            throw new RuntimeException("fail to generate salt");
        }

        random = new ASN1BitString();
        random.setByteArray(randomBytes);
    }

    public HashContent(String idn) {
        // Runs the random-generating constructor first, then sets idn. The no-argument form leaves
        // idn null.
        this();
        this.setIdn(idn);
    }

    public HashContent(byte[] encoded) throws ASN1Exception {
        // Does not call this(), so no random bytes are generated. Both fields come only from the
        // encoded input.
        DERDecoder decoder = new DERDecoder(encoded);
        decode(decoder);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //  ASN1Type interface methods
    ///////////////////////////////////////////////////////////////////////////////////
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq = dec.decodeSequence();

        // Read in the order encode writes them: idn, then random.
        this.idn = dec.decodePrintableString();
        this.random = dec.decodeBitString();

        dec.endOf(seq);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq = enc.encodeSequence();

        enc.encodePrintableString(this.idn);
        enc.encodeBitString(this.random);

        enc.endOf(seq);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //  public methods
    ///////////////////////////////////////////////////////////////////////////////////
    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        encode(encoder);

        // Each call encodes the current fields again with DER, so a later setIdn shows up in the
        // result.
        return encoder.toByteArray();
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //  get/set methods
    ///////////////////////////////////////////////////////////////////////////////////
    public String getIdn() {
        return idn;
    }

    public byte[] getRandom() {
        return random.getAsByteArray();
    }

    public void setIdn(String idn) {
        this.idn = idn;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //  static variables
    ///////////////////////////////////////////////////////////////////////////////////
    private static int RANDOM_SIZE = 20;
}
