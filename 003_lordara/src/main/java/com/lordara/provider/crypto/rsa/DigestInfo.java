package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/**
 * Represents the following ASN.1 DigestInfo structure.
 * <p> IMPLICIT TAGS were not used to construct ASN. 
 * <pre>
 *	DigestInfo  ::=  SEQUENCE  {
 *		digestAlgorithm  AlgorithmIdentifier,
 *		digest           OCTET STRING
 *	}
 * </pre> 
 */
public class DigestInfo extends ASN1Object {

    /**
     * Starts as an empty AlgorithmID that setDigestAlgorithm fills in place, so the no-argument
     * constructor still has an identifier object to decode into.
     */
    private AlgorithmID algorithmId = new AlgorithmID();
    private byte[] digest = null;

    /**
     * Construct an empty object.
     */
    public DigestInfo() {
    }

    /**
     * Construct an <tt>DigestInfo</tt> from the specified digest algorithm
     * and digest.
     * @param algorithm  the digest algorithm.
     * @param digest  the digest.
     */
    public DigestInfo(String algorithm, byte[] digest) {
        setDigestAlgorithm(algorithm);
        setDigest(digest);
    }

    /**
     * Construct a <tt>DigestInfo</tt> from the specified ASN.1 encoded data.
     * @param encoding  the DER encoded data.
     */
    public DigestInfo(byte[] encoding)
        throws ASN1Exception {
        try {
            DERDecoder ddr = new DERDecoder(encoding);
            this.decode((ASN1Decoder) ddr);
            // The input array is cloned so that later changes to the caller's buffer cannot alter
            // the stored encoding.
            this.encoded = (byte[]) encoding.clone();

            // Cleared after a successful decode because the object now matches exactly the bytes
            // it was built from.
            modified = false;                    
        }
        catch (Throwable t) {
            // any failure is passed on unchanged
            throw DigestInfo.<RuntimeException>rethrow(t);
        }     
    }

    /**
     * Set the digest algorithm.
     * @param algorithm  the digest algorithm.
     */
    public void setDigestAlgorithm(String algorithm) {
        algorithmId.setAlgorithm(algorithm);
        // Each call clears any earlier parameter and turns the omit flag off, whatever was decoded
        // or set before.
        algorithmId.setParameter(null);
        algorithmId.omitParameter(false);
    }

    /**
     * Set the digest.
     * @param digest  the digest.
     */
    public void setDigest(byte[] digest) {
        modified = true;  // if digest is changed, then this must be true
        // The array is stored by reference and not copied, so later changes by the caller show up
        // in the encoding.
        this.digest = digest;
    }

    /**
     * Return the digest algorithm.
     * @return  digest algorithm.
     */
    public String getDigestAlgorithm() {
        return algorithmId.getAlgName();
    }

    /**
     * Return the digest.
     * @return  digest.
     */
    public byte[] getDigest() {
        return digest;
    }

    /**
     * Fields are written in SEQUENCE order; decode reads them back in the same order.
     */
    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq ;
        seq = enc.encodeSequence();	/* DigestInfo */
        algorithmId.encode(enc);	/* digestAlgorithm */
        enc.encodeOctetString(digest);	/* digest */
        enc.endOf(seq);   
    }   
    
    /**
     * Reads the digest algorithm first, then the octet string; a missing element or trailing data
     * inside the SEQUENCE is left to the decoder to report.
     */
    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq ;
        seq = dec.decodeSequence();     /* DigestInfo */
        algorithmId.decode(dec);        /* digestAlgorithm */
        digest = dec.decodeOctetString();   /* digest */    
        dec.endOf(seq);   
    }

    /**
     * Return the DER encoded of this object.
     * @return  the DER encoded data, or <tt>null</tt> if
     *  encoding is failure.
     */
    public byte[] getEncoded() {
        // Encoding failures are turned into null, so callers must check the result before using
        // it.
        try {
            return super.getEncoded();
        }
        catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so any Throwable is thrown as it is; the RuntimeException return
        // type only lets callers write "throw".
        throw (T) thrown;
    }
}
