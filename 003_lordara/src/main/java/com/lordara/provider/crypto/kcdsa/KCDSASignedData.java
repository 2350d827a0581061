/*
 * Represents a KCDSA signature as the DER SEQUENCE { r BIT STRING, s INTEGER }. It is built either
 * from r bytes and s or by decoding an encoding, and encode and decode use the same field order.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KCDSASignedData extends ASN1Object {
    private ASN1BitString r;
    private BigInteger s;

    public KCDSASignedData(byte[] r, BigInteger s) {
        this.r = new ASN1BitString();
        this.r.setByteArray(r);

        // Zero unused bits makes r a whole number of bytes.
        this.r.setUnusedBits(0);

        this.s = s;
    }

    public KCDSASignedData(byte[] encoding)
            throws ASN1Exception {
        this.r = new ASN1BitString();
        decode(new DERDecoder(encoding));
        // Keeps a copy of the input as the encoding, unaffected by later changes to the caller's
        // array, and marks it unmodified.
        this.encoded = ((byte[]) encoding.clone());
        this.modified = false;
    }

    public byte[] getR() {
        return this.r.getAsByteArray();
    }

    public BigInteger getS() {
        return this.s;
    }

    public void decode(ASN1Decoder dec)
            throws ASN1Exception {
        int first = dec.decodeSequence();

        this.r = dec.decodeBitString();
        this.s = dec.decodeInteger();

        dec.endOf(first);
    }

    public void encode(ASN1Encoder enc)
            throws ASN1Exception {
        int first = enc.encodeSequence();

        enc.encodeBitString(this.r);
        enc.encodeInteger(this.s);

        enc.endOf(first);
    }
}
