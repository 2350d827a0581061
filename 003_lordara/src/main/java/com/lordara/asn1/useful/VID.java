package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * This class contains following information :
 *
 *   VirtualIdentifier ::= SEQUENCE {
 *     hashAlg				AlgorithmIdentifier,
 *     vendor [0] EXPLICIT	OCTET STRING
 *   }
 *
 *   hashAlg is an algorithm which is used to generate the VendorID.
 *
 *   vendor is the hash value encoded in an OCTET STRING.
 */
public class VID implements ASN1Type {
    private static AlgorithmID defaultHashAlg = AlgorithmID.SHA1;
    private AlgorithmID hashAlg = new AlgorithmID(); /* mandatory */
    private byte[] vid; /* mandatory, [0] EXPLICIT */

    /**
     * Leaves hashAlg null, so decode() allocates one and computeVID() falls back to
     * defaultHashAlg.
     */
    public VID() {
        hashAlg = null;
    }

    public VID(AlgorithmID hashAlg) {
        super();
        this.hashAlg = hashAlg;
    }

    public VID(String hashAlgName) {
        super();
        this.hashAlg = new AlgorithmID(hashAlgName);
    }

    public VID(byte[] encoded) throws ASN1Exception {
        super();
        decode(new DERDecoder(encoded));
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        int eos = decoder.decodeSequence();
        // Decodes into the existing AlgorithmID when one is set, so that object is overwritten.
        if (hashAlg == null) {
            hashAlg = new AlgorithmID();
        }
        hashAlg.decode(decoder);
        int m = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
        vid = decoder.decodeOctetString();
        decoder.endOf(m);
        decoder.endOf(eos);
    }

    /**
     * Both hashAlg and vid must be set first; a null vid throws NullPointerException at
     * vid.length.
     */
    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        int eos = encoder.encodeSequence();
        hashAlg.encode(encoder);
        int m = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
        encoder.encodeOctetString(vid, 0, vid.length);
        encoder.endOf(m);
        encoder.endOf(eos);
    }

    public byte[] getEncoded() throws ASN1Exception {
        DEREncoder encoder = new DEREncoder();
        encode(encoder);

        return encoder.toByteArray();
    }

    public AlgorithmID getHashAlg() {
        return hashAlg;
    }

    /**
     * Return a Vendor ID.
     */
    public byte[] getVID() {
        if (vid != null) {
            // Hands out a copy, so callers cannot change the stored value.
            return (byte[]) vid.clone();
        }
        return null;
    }

    /**
     * Computes the Vendor ID as the hash of the hash of the encoded content,
     * falling back to the default algorithm when none is set.
     */
    private void computeVID(HashContent plain)
        throws NoSuchAlgorithmException, DigestException, ASN1Exception {
        if (hashAlg == null) {
            // Stores the shared default object itself, so a later decode() into hashAlg writes
            // into that shared instance.
            hashAlg = defaultHashAlg;
        }

        MessageDigest md = MessageDigest.getInstance(hashAlg.getAlgName());
        // The Vendor ID is H(H(encoded content)); digest() resets md, so the same instance serves
        // both passes. With SHA-1, both results are 20 bytes.
        byte[] digest = md.digest(plain.getEncoded());
        vid = md.digest(digest);
    }

    /**
     * Set Vendor ID.
     */
    public void set(AlgorithmID alg, HashContent plain)
        throws NoSuchAlgorithmException, DigestException, ASN1Exception {
        hashAlg = alg;
        computeVID(plain);
    }

    public void set(String algName, HashContent plain)
        throws NoSuchAlgorithmException, DigestException, ASN1Exception {
        // Builds the AlgorithmID from its name, then takes the same path as set(AlgorithmID,
        // HashContent).
        hashAlg = new AlgorithmID(algName);
        set(hashAlg, plain);
    }

    /**
     * Set hash algorithm.
     */
    public void setHashAlg(AlgorithmID alg) {
        hashAlg = alg;
    }

    public void setHashAlg(String algName) {
        hashAlg = new AlgorithmID(algName);
    }

    /**
     * Set Vendor ID in this class.
     */
    public void setVID(HashContent plain)
        throws NoSuchAlgorithmException, DigestException, ASN1Exception {
        computeVID(plain);
    }
}
