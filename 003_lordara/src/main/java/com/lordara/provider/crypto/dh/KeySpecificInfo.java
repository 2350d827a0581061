/*
 * ASN.1 SEQUENCE of an algorithm OID and a four-byte counter OCTET STRING, encoded inside each
 * OtherInfo that ESDHKeyAgreement hashes; each setter also sets the inherited modified flag.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class KeySpecificInfo extends ASN1Object {
    
    private ASN1OID algorithmOid = new ASN1OID();
    private byte[] counter = null;
    
    public void setAlgorithm(String oid) {
        modified = true;
        algorithmOid.set(oid);
    }
    
    public void setAlgorithm(ASN1OID oid) {
        modified = true;
        algorithmOid.set(oid);
    }

    public String getAlgorithm() {
        return algorithmOid.get();
    }

    /**
     * Fits the value into exactly four bytes: short arrays are left-padded with zeros, and longer
     * ones keep their last four bytes. Counter 1 becomes 00 00 00 01, while 2^31, whose five-byte
     * form is 00 80 00 00 00, keeps 80 00 00 00.
     */
    public void setCounter(BigInteger bi) {
        byte[] newCounter = new byte[4];
        byte[] tmp = bi.toByteArray();
        if (tmp.length > newCounter.length) {
            System.arraycopy(tmp, tmp.length - newCounter.length, newCounter, 0, 
                             newCounter.length);
        } else {
            System.arraycopy(tmp, 0, newCounter, 
                             newCounter.length - tmp.length, tmp.length);
        }
        counter = newCounter;
        modified = true;
    }
    
    /**
     * Reads the four bytes as unsigned, so 80 00 00 00 comes back as 2^31 rather than a negative
     * value.
     */
    public BigInteger getCounter() {
        return new BigInteger(1, counter);
    }
    
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int idx = encoder.encodeSequence();
        encoder.encodeObjectIdentifier(algorithmOid);
        encoder.encodeOctetString(counter);
        encoder.endOf(idx);
    }
    
    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        int idx = decoder.decodeSequence();
        algorithmOid = decoder.decodeObjectIdentifier();
        counter = decoder.decodeOctetString();
        decoder.endOf(idx);
    }

}
