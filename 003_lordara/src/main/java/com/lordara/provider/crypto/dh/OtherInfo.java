/*
 * ASN.1 SEQUENCE that ESDHKeyAgreement builds once per counter. It holds the KeySpecificInfo,
 * optional party A info in an explicit [0] tag, and the supplied public info, a four-byte key
 * length in bits, in an explicit [2] tag. decode reads the same layout back into the three fields.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

public class OtherInfo extends ASN1Object {
    
    private KeySpecificInfo keySpecificInfo;
    private byte[] partyAInfo;
    private byte[] suppPubInfo;
    
    public OtherInfo() {
        keySpecificInfo = new KeySpecificInfo();
        partyAInfo = null;
        suppPubInfo = null;
    }
    
    /**
     * The key info is encoded on its own and copied in as finished bytes. partyAInfo is written
     * only when set, while the [2] field is written with no such check.
     */
    public void encode(ASN1Encoder e) throws ASN1Exception {
        int seqMark = e.encodeSequence();
        int mark;
        {
            e.encodeAny(keySpecificInfo.getEncoded());
            
            if (partyAInfo != null) {
                mark = e.encodeExplicit(ASN1Tag.makeContextTag(0));
                {
                    e.encodeOctetString(partyAInfo);
                }
                e.endOf(mark);
            }

            mark = e.encodeExplicit(ASN1Tag.makeContextTag(2));
            {
                e.encodeOctetString(suppPubInfo);
            }
            e.endOf(mark);
        }
        e.endOf(seqMark);
    }
    
    /**
     * nextIsOptional decides whether the [0] field is skipped and partyAInfo left null; the [2]
     * field is always read.
     */
    public void decode(ASN1Decoder d) throws ASN1Exception {
        int seqMark = d.decodeSequence();
        int mark;
        keySpecificInfo.decode(d);
        if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
            partyAInfo = null;
        } else {
            mark = d.decodeExplicit(ASN1Tag.makeExplicitTag(0));
            {
                partyAInfo = d.decodeOctetString();
            }
            d.endOf(mark);
        }
        mark = d.decodeExplicit(ASN1Tag.makeExplicitTag(2));
        {
            suppPubInfo = d.decodeOctetString();
        }
        d.endOf(mark);
        
        d.endOf(seqMark);
    }
    
    /**
     * Copies the algorithm and counter into the object made in the constructor, so later changes
     * to info do not reach this OtherInfo.
     */
    public void setKeyInfo(KeySpecificInfo info) {
        modified = true;
        keySpecificInfo.setAlgorithm(info.getAlgorithm());
        keySpecificInfo.setCounter(info.getCounter());
    }
    
    public KeySpecificInfo getKeyInfo() {
        return keySpecificInfo;
    }

    /**
     * Stores a copy, so the caller may change its array afterwards; unlike the other setters, this
     * leaves the modified flag alone.
     */
    public void setPartyAInfo(byte[] pai) {
        if (pai == null) {
            partyAInfo = null;
        } else {
            partyAInfo = (byte[])pai.clone();
        }
    }

    public byte[] getPartyAInfo() {
        return (byte[])partyAInfo.clone();
    }

    /**
     * Same four-byte fit as KeySpecificInfo.setCounter: 192 has the two-byte form 00 C0 and is
     * stored as 00 00 00 C0.
     */
    public void setSuppPubInfo(BigInteger bi) {
        byte[] newSuppPubInfo = new byte[4];
        byte[] tmp = bi.toByteArray();
        if (tmp.length > newSuppPubInfo.length) {
            System.arraycopy(tmp, tmp.length - newSuppPubInfo.length, newSuppPubInfo, 0, 
                             newSuppPubInfo.length);
        } else {
            System.arraycopy(tmp, 0, newSuppPubInfo, 
                             newSuppPubInfo.length - tmp.length, tmp.length);
        }
        suppPubInfo = newSuppPubInfo;
        modified = true;
    }
    
    /**
     * Reads the bytes as signed, unlike KeySpecificInfo.getCounter, so 00 00 00 C0 gives 192 but a
     * leading byte of 80 or more gives a negative number.
     */
    public BigInteger getSuppPubInfo() {
        if (suppPubInfo == null) {
            return null;
        }
        else {
            return new BigInteger(suppPubInfo);
        }
    }

}
