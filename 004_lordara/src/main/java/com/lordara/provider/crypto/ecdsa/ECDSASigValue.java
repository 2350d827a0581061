/*
 * Holds an ECDSA signature as the two integers r and s and converts it to and from the DER form
 * SEQUENCE { INTEGER r, INTEGER s }. ECDSA builds it from computed values in order to encode them,
 * and parses it from signature bytes during verification.
 */
package com.lordara.provider.crypto.ecdsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class ECDSASigValue extends ASN1Object {
    private BigInteger R = null;
    private BigInteger S = null;

    public ECDSASigValue() {
    }

    public ECDSASigValue(BigInteger r, BigInteger s) {
        this.setR(r);
        this.setS(s);
        // Values set here are flagged as modified, whereas the decoding constructor keeps a copy
        // of the input bytes and marks the object unmodified.
        this.modified = true;
    }

    public ECDSASigValue(byte[] encoded) throws ASN1Exception {
        final DERDecoder dec = new DERDecoder(encoded);
        this.decode(dec);
        this.encoded = encoded.clone();
        this.modified = false;
    }

    @Override
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // The sequence length returned here is passed to endOf to close the sequence after r and s
        // are read in that order.
        final int decLen = decoder.decodeSequence();
        this.R = decoder.decodeInteger();
        this.S = decoder.decodeInteger();
        decoder.endOf(decLen);
    }

    @Override
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        final int encLen = encoder.encodeSequence();
        encoder.encodeInteger(this.R);
        encoder.encodeInteger(this.S);
        encoder.endOf(encLen);
    }

    public BigInteger getR() {
        return this.R;
    }

    public BigInteger getS() {
        return this.S;
    }

    public void setR(BigInteger r) {
        this.R = r;
    }

    public void setS(BigInteger s) {
        this.S = s;
    }
}
