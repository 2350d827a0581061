package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.cryptox.util.Base64Util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

// This class represents the Netscape signed public key and challenge
// (SPKAC) structure.
public class SPKAC extends ASN1Object
{
    /**
     * The PublicKeyInfo for the contents of the SPKAC.
     */
    private PublicKeyInfo spki = new PublicKeyInfo();
    /**
     * The challenge of the SPKAC.
     */
    private String challenge = null;
    /**
     * The signature algorithm for the SPKAC.
     */
    private AlgorithmID sigAlg = new AlgorithmID();
    /**
     * The signature of the SPKAC.
     */
    private ASN1BitString signature = new ASN1BitString();
    
    /**
     * Flag indicating whether the PKAC portion has been
     * modified or not.
     */
    private boolean pkacModified = true;
    
    /**
     * The raw encoding of the PKAC portion.
     */
    private byte[] encodedPKAC = null;
    
    /**
    * Constructs an SPKAC object.
    */
    public SPKAC()
    {
    }

    /**
    * Constructs an SPKAC object from a DER encoding of the SPKAC.
    @param data the DER encoding of the SPKAC
    @exception ASN1Exception is thrown when an error occurs during the encoding or parsing
    */
    public SPKAC(byte[] data) throws ASN1Exception
    {
        this();
	decode(data);
    }
    
    /**
    * Constructs an SPKAC object from a base64 encoding of the SPKAC.
    @param data the base64 encoding of the SPKAC
    @exception ASN1Exception is thrown when an error occurs during the parsing
    */
    public SPKAC(String data) throws ASN1Exception
    {
        this();
        byte[] tmp = null;
        try
        {
            // The text is turned into bytes with the platform default charset. Base64 failures
            // surface as ASN1Exception.
            tmp = Base64Util.decode(data.getBytes());
        }
        catch (IOException ie)
        {
            throw new ASN1Exception(ie);
        }
	decode(tmp);
    }

    /**
    * Decodes the input parameter to set the object.
    @param dec a decoder to decode the stream
    @exception ASN1Exception is thrown when an error occurs during the parsing
    */
    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
        // Expected layout: SEQUENCE { SEQUENCE { public key info, challenge IA5String },
        // algorithm, BIT STRING signature }. Each endOf closes the sequence it was opened with.
        int seq = dec.decodeSequence();
	int spkacseq = dec.decodeSequence();
	spki.decode(dec);
	this.challenge = dec.decodeIA5String();
	dec.endOf(spkacseq);
	sigAlg.decode(dec);
	signature = dec.decodeBitString();
	dec.endOf(seq);
    }

    /**
    * Decodes the input parameter to set the object.
    @param data the DER encoding of the SPKAC
    @exception ASN1Exception is thrown when an error occurs during the parsing
    */
    public void decode(byte[] data) throws ASN1Exception
    {
        try
	{
	    // pkacModified is not cleared here. getPKAC and verify therefore re-encode the decoded key
	    // and challenge, so verification depends on that re-encoding matching the signed bytes
	    // exactly.
	    DERDecoder dec = new DERDecoder(data);
	    decode(dec);
	    // Set only after decoding succeeds, so a failed decode leaves the previous encoding
	    // cached. The clone keeps later caller changes out of the cache.
	    this.encoded = (byte[]) data.clone();
	    this.modified = false;
	}
	finally
	{
	    ;
	}
    }

    /**
     * This method encodes the PKAC portion of the SPKAC
     */
    private byte[] encodePKAC() throws ASN1Exception
    {
	DEREncoder enc = new DEREncoder();
	    
	int seq = enc.encodeSequence();
	    
	// The key info is inserted as its existing encoding rather than re-encoded field by field.
	enc.encodeAny(spki.getEncoded());
	enc.encodeIA5String(challenge);
  
	enc.endOf(seq);
	    
	return enc.toByteArray();
    }
    
    /**
    * Encodes the object
    @param enc an encoder to encode the request
    * @exception ASN1Exception is thrown when an error occurs during encoding
    */
    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	int seq = enc.encodeSequence();
        // Inserts the same PKAC bytes that sign and verify process, so the signed data and the
        // emitted data are identical.
        enc.encodeAny(getPKAC());	
	sigAlg.encode(enc);
	enc.encodeBitString(signature);
	
	enc.endOf(seq);
    }

    /**
     *  Returns a DER encoding of the PKAC portion of
     *  the raw packet for signing.
     */
    public byte[] getPKAC()
    {
	// Changing the key or the challenge sets pkacModified, which forces a fresh encoding.
	if( pkacModified || encodedPKAC == null )
	{
	    try
	    {
		byte[] t = encodePKAC();
		pkacModified = false;
		encodedPKAC = t;
	    }
	    catch (ASN1Exception e)
	    {
	        // On failure this returns null and pkacModified stays true, so the next call tries
	        // again.
	        encodedPKAC = null;
	    }
	}
	
	return encodedPKAC;
    }
    
    /**
     * Returns a DER encoded byte array.
     * @exception ASN1Exception if some error occurred during encoding
     */
    public byte[] getEncoded() throws ASN1Exception
    {
	// Rebuilt when the PKAC or the signature changed, or when nothing is cached yet.
	if( this.pkacModified || this.modified || encoded == null )
        {  	
      	    DEREncoder enc = new DEREncoder();
	    encode(enc);
            encoded = enc.toByteArray();
            enc.finish();
	    this.modified = false;
        }
      return encoded;
    }

    /**
    * @return the public key
    */
    public PublicKey getPublicKey()
    {
	try 
	{
	    return spki.getPublicKey();
	}
	catch (Exception e)
	{
	    // Any failure to build the key is reported as null rather than thrown.
	    return null;
	}
    }
    
    /**
    * Sets the public key in the SPKAC.
    * @param pkey the public key to set
    * @throws InvalidKeyException if the supplied public key is invalid
    * @see PublicKeyInfo
    */
    public void setPublicKey(PublicKey pkey) throws InvalidKeyException
    {
	// Marked before the key is set, so a rejected key still forces the PKAC to be re-encoded.
	pkacModified = true;
	this.spki.setPublicKey(pkey);
    }

    /**
    * @return a public key identifier
    */
    public byte[] getPublicKeyAsIdentifier()
    {
	return this.spki.getPublicKeyAsIdentifier();
    }

    /**
    * Sets the challenge.
    @param chall the challenge to set
    */
    public void setChallenge(String chall)
    {
	pkacModified = true;
	// A null challenge throws NullPointerException.
	this.challenge = new String(chall);
    }
    
    /**
    * Gets the challenge.
    */
    public String getChallenge()
    {
	return this.challenge;
    }

    /**
    * Signs the contents on behalf of the supplied private key.
    @param pkey the private key to sign with
    @param sigalg the signature algorithm to sign on behalf of 
    *          the private key
    * @exception SignatureException if an error occurs during signing
    * @exception NoSuchAlgorithmException if an error occurs during signing
    * @exception InvalidKeyException if an error occurs during signing
    * @exception NoSuchProviderException if an error occurs during signing
    */
    public void sign(PrivateKey pkey, AlgorithmID sigalg)
    	throws SignatureException, InvalidKeyException,
    	NoSuchAlgorithmException, NoSuchProviderException
    {
    	this.sign( pkey, sigalg, LordaraProvider.NAME);
    }

    /**
    * Signs the contents on behalf of the supplied private key.
    @param pkey the private key to sign with
    @param sigalg the signature algorithm to sign on behalf of 
    *          the private key
    @param provName the name of the provider to use
    * @exception SignatureException if an error occurs during signing
    * @exception NoSuchAlgorithmException if an error occurs during signing
    * @exception InvalidKeyException if an error occurs during signing
    * @exception NoSuchProviderException if an error occurs during signing
    */
    public void sign(PrivateKey pkey, AlgorithmID sigalg, String provName)
    	throws SignatureException, InvalidKeyException,
    	NoSuchAlgorithmException, NoSuchProviderException
    {
	// The lookup runs first, so an unknown algorithm or provider leaves sigAlg and signature
	// unchanged. Key or challenge changes made after signing alter the PKAC without recomputing
	// the signature.
	Signature signer = Signature.getInstance(sigalg.getAlgName(), provName);
      	// Stores a copy of the algorithm, so later changes to the caller's object do not change
      	// it.
      	this.sigAlg = (AlgorithmID) sigalg.clone();
      	signer.initSign(pkey);
      	signer.update(getPKAC());
  	signature.setByteArray(signer.sign());
	
	// Makes getEncoded rebuild with the new algorithm and signature.
	modified = true;
    }

    /**
    * Verifies the signature with the contained public key.
    * @exception InvalidKeyException if an error occurs during verification
    * @exception NoSuchAlgorithmException if an error occurs during verification
    * @exception NoSuchProviderException if an error occurs during verification
    * @exception SignatureException if an error occurs during verification
    */
    public boolean verify()
    	throws InvalidKeyException, NoSuchProviderException,
    	NoSuchAlgorithmException, SignatureException
    {
    	return this.verify( LordaraProvider.NAME );
    }

    /**
    * Verifies the contents by itself.
    @param provName the name of the provider
    * @exception InvalidKeyException if an error occurs during verification
    * @exception NoSuchAlgorithmException if an error occurs during verification
    * @exception NoSuchProviderException if an error occurs during verification
    * @exception SignatureException if an error occurs during verification
    */
    public boolean verify(String provName)
    	throws InvalidKeyException, NoSuchProviderException,
    	NoSuchAlgorithmException, SignatureException
    {
        // Checks against the public key carried in this SPKAC. That shows the signer held the
        // matching private key, and nothing about who the signer is.
        Signature sig = Signature.getInstance(this.getSigAlgName(), provName);
	PublicKey pubkey = this.getPublicKey();
	sig.initVerify(pubkey);
	sig.update(getPKAC());

	return sig.verify( getSignature() );
    }

    /**
     * Returns the signature.
     */
    public byte[] getSignature()
    {
        return signature.getAsByteArray();
    }
    
    /**
     * Returns the signature algorithm name.
     */
    public String getSigAlgName()
    {
	return sigAlg.getAlgName();
    }
    
    /**
     * Returns the signature algorithm OID.
     */
    public String getSigAlgOID()
    {
	return sigAlg.getAlg();
    }
    
    /**
     * Returns the signature algorithm parameters.
     */
    public byte[] getSigAlgParams()
    {
	return sigAlg.getParameter();
    }
}
