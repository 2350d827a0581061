package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
 * KCDSA signature value, with r as a BIT STRING and s as an INTEGER.
 */
public class KCDSASignedData extends ASN1Object {
    private ASN1BitString R = new ASN1BitString();

    private BigInteger S;

    /**
     * KCDSA Signed Data
     *
     * @param r
     *            A byte array representing r
     * @param s
     *            A BigInteger representing s
     */
    public KCDSASignedData(byte[] r, BigInteger s) {
        this.R.setByteArray(r);
        // r is stored as whole bytes, so it has no unused trailing bits.
        this.R.setUnusedBits(0);
        this.S = s;
    }

    /**
     * KCDSA Signed Data
     *
     * @param byteArray
     *            encoded as follows:
     *
     * <pre>
     *
     *     Dss#-Sig-Value ::= SEQUENCE {
     *          r   BIT STRING
     *          s   INTEGER
     *     }
     *
     * </pre>
     *
     */
    public KCDSASignedData(byte[] byteArray) throws ASN1Exception {
        try {
            DERDecoder dec = new DERDecoder(byteArray);

            decode(dec);

            // Stores a copy, so later changes to the caller's array do not alter the stored
            // encoding.
            this.encoded = (byte[]) byteArray.clone();
            modified = false;
        }
        catch (Throwable t) {
            // Any error, checked or unchecked, propagates unchanged rather than being wrapped.
            throw rethrow(t);
        }
    }

    /**
     * @return r bits
     */
    public byte[] getR() {
        return R.getAsByteArray();
    }

    /**
     * @return s integer
     */
    public BigInteger getS() {
        return S;
    }

    /**
     * Decodes KCDSASignedData part. Must be encoded as follows:
     *
     * <pre>
     *
     *     SEQUENCE ::= {
     *       BIT STRING r,
     *       INTEGER s
     *     }
     *
     * </pre>
     *
     * @param dec
     *            the byte stream decoder.
     * @exception ASN1Exception
     *                if there is any error on the BER/DER format.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // Field order must match encode: SEQUENCE, then r, then s.
        int id = dec.decodeSequence();
        R = dec.decodeBitString();
        S = dec.decodeInteger();
        dec.endOf(id);
    }

    /**
     * Encodes signed data part. The output format is defined as follows: <br>
     *
     * <pre>
     *             SEQENCE ::= {
     *                  BIT STRING r,
     *                  INTEGER s
     *             }
     *
     * </pre>
     *
     * @param enc
     *            The byte stream encoder.
     * @exception ASN1Exception
     *                if there is any error on the BER/DER format.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int id = enc.encodeSequence();
        enc.encodeBitString(R);
        enc.encodeInteger(S);
        enc.endOf(id);
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // T is inferred as an unchecked type at the call site, so checked exceptions pass without
        // being declared. The return type lets callers write "throw rethrow(t)".
        throw (T) t;
    }
}
