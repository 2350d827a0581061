package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DigestedData
 *
 */
public class DigestedData
	implements PKCS7Type
{
    private int version;
    private AlgorithmID digestAlgorithm;
    private ContentInfo contentInfo;
    private byte[] digest;

    /**
     * Constructs a new DigestedData.
     */
    public DigestedData ()
    {
	// Defaults are version 0 and SHA1; decode overwrites version and the algorithm's contents.
	version = 0;
	digestAlgorithm = new AlgorithmID("SHA1");
	contentInfo = new ContentInfo();
    }

    /**
     * @see ASN1Type
     */
    public void encode (ASN1Encoder enc) 
		throws ASN1Exception
    {
	// Field order must stay version, digestAlgorithm, contentInfo, digest so that decode reads
	// them back in the same order.
	int seqId = enc.encodeSequence (true);
	enc.encodeInteger (version);
	digestAlgorithm.encode (enc);
	contentInfo.encode (enc);
	enc.encodeOctetString (digest);
	enc.endOf (seqId);
    }

    /**
     * @see ASN1Type
     */
    public void decode (ASN1Decoder dec)
	throws ASN1Exception
    {
	int seqId = dec.decodeSequence ();
	version = dec.decodeIntegerAsInt ();
	digestAlgorithm.decode (dec);
	contentInfo.decode (dec);
	digest = dec.decodeOctetString ();
	dec.endOf (seqId);
    }

    /**
     * Get contentInfo's content.
     *
     * @return contentInfo.getContent().
     * @see PKCS7Type
     */
    public PKCS7Type getContent()
    {
	return contentInfo.getContent();
    }

    /**
     * @return digestedData pkcs7 oid.
     * @see PKCS7Type
     */
    public ASN1OID getType ()
    { return PKCS7Factory.digestedData; }

    /**
     * Get contentInfo's content type.
     *
     * @return contentInfo.getContentType().
     * @see PKCS7Type
     */
    public ASN1OID getContentType()
    {
	return contentInfo.getContentType();
    }

    /**
     * Set contentInfo's content.
     *
     * @see PKCS7Type
     */
    public void setContent (PKCS7Type content)
    {
	contentInfo.setContent (content);
    }

    /**
     * Set AlgorithmID
     *
     * @param algId set algorithm id;
     */
    public void setDigestAlgorithm (AlgorithmID algId)
    { this.digestAlgorithm = algId; }

    /**
     * Set AlgorithmID
     *  
     * @param alg set algorithm
     */   
    public void setDigestAlgorithm (String alg)
    { this.digestAlgorithm.setAlgorithm(alg); }

    /**
     * Set digest.
     * 
     * @param digest set data.
     */
    public void setDigest (byte[] digest)
    { this.digest = digest; }

    /**
     * @return digest.
     */
    public byte[] getDigest ()
    { return digest; }

    /** 
     * Skips the tag and the long-form length prefix of an encoding.
     *
     * @param	rawContent encoding to find the prefix in.
     * @return  offset from which the encoding is digested.
     */
    private int extractValue(byte[] rawContent) {
	// The tag is taken to be a single byte, so the length octets start at index 1.
	int idx = 1;

	// Indefinite (0x80) and short-form lengths occupy one byte, so the value starts at offset 2.
	if ( rawContent[idx] == (byte)0x80 ||
			 ((rawContent[idx]&(byte)0x80) == (byte)0) )
		return idx + 1;
	// In long form the low seven bits give the number of length bytes that follow. For example, 04
	// 82 01 00 has count 2, so the value starts at offset 4.
	int count = rawContent[idx] & 0x7f;
 				   
	idx += count;
	return idx + 1;
    }

    /**
     * Digest the contentInfo's content by digestAlgorithm.
     * After digest, the contentInfo's digest will be set 
     * the result of digest.
     *
     *@see ContentInfo
     *@throws PKCS7Exception throws.
     */
    public void digest ()
	throws PKCS7Exception
    {
	try {
	    DEREncoder enc = new DEREncoder ();

	    // Only the value octets of the DER encoding are digested; the tag and length are stripped
	    // by extractValue.
	    contentInfo.getContent().encode (enc);
	    byte[] rawContent = enc.toByteArray();
	    int offset = extractValue(rawContent);
	    
	    // The algorithm name comes from digestAlgorithm and is looked up in the named provider.
	    MessageDigest md = MessageDigest.getInstance (
		digestAlgorithm.getAlgName(), "Lordara");
	    md.update (rawContent, offset , rawContent.length-offset);
	    digest = md.digest ();
    	} catch (NoSuchAlgorithmException e) {
	    // Any failure, including an unknown algorithm, is reported as a PKCS7Exception that
	    // carries only the message text.
	    throw new PKCS7Exception (e.toString());
	} catch (Exception e) {
	    throw new PKCS7Exception (e.toString());
	}
    }

    /**
     * Encodes the given content, digests it and compares the
     * result to the already set digest.
     *
     * @param pkcs7 to check the digest.
     * @return true if the setting digest is same to digest
     *    from pkcs7 or false.
     * @throws PKCS7Exception thorw when exception happend.
     */
    public boolean checkDigest (PKCS7Type pkcs7)
	throws PKCS7Exception
    {
	byte[] raw = null;
	try {
	    DEREncoder enc = new DEREncoder ();
	    // The argument is encoded and stripped exactly as in digest(), so the two results are
	    // comparable.
	    pkcs7.encode (enc);

	    byte[] rawContent = enc.toByteArray();
	    int offset = extractValue(rawContent);

	    MessageDigest md = MessageDigest.getInstance (
		    digestAlgorithm.getAlgName(), "Lordara");
	    md.update (rawContent,offset,(rawContent.length)-offset);
	    raw = md.digest ();
    	} catch (NoSuchAlgorithmException e) {
	    throw new PKCS7Exception (e.toString());
	} catch (Exception e) {
	    throw new PKCS7Exception (e.toString());
	}
	return MessageDigest.isEqual(raw,digest); 
    }
}
