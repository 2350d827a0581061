package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

/**
 * The ASN.1 structure class for DSA signature.
 */
public class DSASignedData extends ASN1Object {
    
    /**
     * Encoded as SEQUENCE { r INTEGER, s INTEGER }, the form NonHashedDSA writes and reads.
     */
    private BigInteger R = null;
    private BigInteger S = null;
    
    /**
     * Basic constructor.
     */
    public DSASignedData() {
        ;
    }
    
    /**
     * Constructor.
     * @param R R
     * @param S S
     */
    public DSASignedData(BigInteger R, BigInteger S) {
        // These setters leave the flag alone, so it is raised here explicitly.
        setR(R);
        setS(S);
        modified = true;
    }
    
    /**
     * Constructor.
     * @param encodedInfo ASN.1 encoded Signature value
     * @exception ASN1Exception If an error occurs during decoding.
     */
    public DSASignedData(byte[] encodedInfo) throws ASN1Exception {
        DERDecoder dec = new DERDecoder(encodedInfo);
        decode(dec);
        // A private copy of the input becomes the stored encoding. The flag is cleared only after
        // decode succeeded.
        encoded = (byte[]) encodedInfo.clone();
        modified = false;
    }
    
    /**
     * Sets <B>R</B> of the signature value.
     * @param R R
     */
    public void setR(BigInteger R) {
        // Leaves modified as it is, unlike the setters of DSAParameterData.
        this.R = R;
    }
    
    /**
     * Sets <B>S</B> of the signature value.
     * @param S S
     */
    public void setS(BigInteger S) {
        this.S = S;
    }
    
    /**
     * Returns the R parameter value of the signature.
     * @return The R of the signaure.
     */
    public BigInteger getR() {
        return R;
    }
    
    /**
     * Returns the S parameter value of the signature.
     * @return The S of the signaure.
     */
    public BigInteger getS() {
        return S;
    }
    
    /**
     * Encodes the signature using DER encoding rule.
     * @param enc Encoder
     * @exception ASN1Exception If an error occurs during encoding.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        // The order R then S must match decode.
        int id = enc.encodeSequence();
        enc.encodeInteger(R);
        enc.encodeInteger(S);
        enc.endOf(id);
    }
    
    /**
     * Decodes the signature using DER encoding rule.
     * @param dec Decoder
     * @exception ASN1Exception If an error occurs during decoding
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int id = dec.decodeSequence();
        R = dec.decodeInteger();
        S = dec.decodeInteger();
        dec.endOf(id);
    }
}
