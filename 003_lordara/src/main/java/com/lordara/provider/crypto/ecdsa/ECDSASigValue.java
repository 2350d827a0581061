package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
 * This class encapsulates the plain Elliptic Curve Digital Signature Algorithm
 * signature.
 * The ASN.1 syntax for a ECDSA signature is:<pre>
 *
 *           Ecdsa-Sig-Value  ::= Sequence {
 *                                 r  Integer ,
 *                                 s  Integer
 *
 *                                         }</pre>
 */
public class ECDSASigValue extends ASN1Object {
    private BigInteger rValue = null;
    private BigInteger sValue = null;

    /**
     * Creates an empty ECDSA SignatureValue.
     */
    public ECDSASigValue() {
    }

    /**
     * Creates a SignatureValue from the given r and s.
     */
    public ECDSASigValue(BigInteger r_, BigInteger s_) {
        setR(r_);
        setS(s_);
        // The object is marked as changed so the encoding is built from r and s rather than
        // reused.
        modified = true;
    }

    /**
     * Creates a SignatureValue object from DER-encoded data.
     *
     * @param encoded_ ASN.1 encoded data.
     *
     */
    public ECDSASigValue(byte[] encoded_)
    throws ASN1Exception {
        ASN1Decoder dec = new DERDecoder(encoded_);
        decode(dec);

        // The input is copied after a successful decode, so later changes to the caller's array do
        // not alter the stored encoding. Clearing modified marks those bytes as matching r and s.
        encoded = (byte[]) encoded_.clone();
        modified = false;
    }

    /**
     * Sets the value of an r in SignatureValue.
     *
     * @param r_ a BigInteger representing an r
     */
    public void setR(BigInteger r_) {
        this.rValue = r_;
    }

    /**
     * Sets the value of an s in SignatureValue.
     *
     * @param s_ a BigInteger representing an s
     */
    public void setS(BigInteger s_) {
        this.sValue = s_;
    }

    /**
     * Gets the value of an r in SignatureValue.
     *
     * @return a BigInteger representing an r
     */
    public BigInteger getR() {
        return rValue;
    }

    /**
     * Gets an s in SignatureValue.
     *
     * @return a BigInteger representing an s
     */
    public BigInteger getS() {
        return sValue;
    }

    /**
     * Encodes ECDSA Signature Value
     *
     * @param enc_ the encoder to write to.
     */
    public void encode(ASN1Encoder enc_)
    throws ASN1Exception {
        // r must be written before s to match decode, or signatures encoded here would no longer
        // verify.
        int savedST = enc_.encodeSequence();
        enc_.encodeInteger(rValue);
        enc_.encodeInteger(sValue);
        enc_.endOf(savedST);
    }

    /**
     * Decodes ECDSA Signature Value
     *
     * @param dec_ the decoder to read from.
     */
    public void decode(ASN1Decoder dec_)
    throws ASN1Exception {
        int savedST = dec_.decodeSequence();

        // r is read first and s second, the same order encode writes them.
        rValue = dec_.decodeInteger();
        sValue = dec_.decodeInteger();

        dec_.endOf(savedST);
    }
}
