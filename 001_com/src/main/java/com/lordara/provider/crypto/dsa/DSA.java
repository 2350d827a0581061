package com.lordara.provider.crypto.dsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;

/** 
 * DSA is the implementation of DSA algorithm with a selectable message 
 * digest. It provides the sign and verify methods. 
 *
 * The generateXXX methods are for the implementation of the DSA algorithm. 
 * sign or verify method calls the generateXXX methods.
 *
 * @see         java.security.Signature
 */

public class DSA extends Signature {
  
    private MessageDigest sha;
    private DSAParams params;

    private BigInteger presetP, presetQ, presetG, presetY, presetX;

    private SecureRandom signingRandom;
    private SecureRandom appRandom;

    protected String hashAlgorithm;

    private byte certData[];

    /**
      * DSA signature algorithm constructor
      * @param hashAlg: hash algorithm name
     */
    public DSA(String hashAlg) throws NoSuchAlgorithmException {
	// The algorithm name is the hash name followed by "withDSA", so "SHA1" gives "SHA1withDSA".
	super(hashAlg + "withDSA"); 

	hashAlgorithm = hashAlg;

	try {
	    // The digest comes from this provider only. Any failure here, including an unknown hash
	    // name, becomes an unchecked RuntimeException rather than NoSuchAlgorithmException.
	    sha = MessageDigest.getInstance(hashAlgorithm, LordaraProvider.NAME);
	} catch (Exception e) {
	    throw new RuntimeException (hashAlgorithm + " is not supported");
	}
	certData = null;
    }

    /**
     * initialize this signature, private key must be DSAPrivateKey.
     * @param privateKey: private key for signing
     * @exception InvalidKeyException if the key is not a valid DSAPrivateKey.
     */
    protected void engineInitSign(PrivateKey privateKey) 
	    throws InvalidKeyException {
	if ( !(privateKey instanceof DSAPrivateKey) ) {
	    throw new InvalidKeyException("not a DSA private key: " + privateKey);
	}

	DSAPrivateKey dsaKey = (DSAPrivateKey)privateKey;

	// Only x is taken from the key itself. p, q and g come from its params through initialize,
	// which also resets the digest so data fed under an earlier key is dropped.
	presetX = dsaKey.getX();
	initialize(dsaKey.getParams());
    }

    /**
     * initialize this signature
     * @param privateKey: private key for signing
     * @param random: source of randomness
     * @exception InvalidKeyException if the key is not a valid DSAPrivateKey.
     */
    protected void engineInitSign(PrivateKey privateKey, SecureRandom random) 
	    throws InvalidKeyException {
	engineInitSign(privateKey);
	appRandom = random;
    }

    /**
     * initialize this signature
     * @param publicKey: public key for verifying
     * @exception InvalidKeyException if the key is not a valid DSAPublicKey.
     */ 
    protected void engineInitVerify(PublicKey publicKey) 
	    throws InvalidKeyException {
	if ( !(publicKey instanceof DSAPublicKey) ) {
	    throw new InvalidKeyException("not a DSA public key: " + publicKey);
	}

	DSAPublicKey dsaKey = (DSAPublicKey)publicKey;

	presetY = dsaKey.getY();
	initialize(dsaKey.getParams());
    }


    /**
     * This method is depecated. The DSA params must be set by DSAParams in the
     * initialization.
     * @param param parameter name
     * @param value parameter value 
     */
    protected void engineSetParameter(String param, Object value) 
                                        throws InvalidParameterException {

	throw new InvalidParameterException("this method is depecated.");
    }

    /**
     * initialize DSA using DSAParams class.
     */
    protected void engineSetParameter(AlgorithmParameterSpec params) 
	    throws InvalidAlgorithmParameterException {

	// Only a spec that is also a DSAParams is accepted. It replaces p, q and g but leaves the key
	// value x or y as it was.
	if (params instanceof DSAParams) {
	    setParams ((DSAParams)params);
	} else {
	    throw new InvalidAlgorithmParameterException ();
	}
    }

    /**
     * This method is depeated and always throws. 
     * DSAParams should be used instead
     * @param param parameter name
     * @exception InvalidParameterException always
     */
    protected Object engineGetParameter(String param) 
                                        throws InvalidParameterException {

	throw new InvalidParameterException("this method is depecated.");
    }

    /**
     * Not supported. Throw CloneNotSupportedException 
     */
    public Object clone() throws CloneNotSupportedException {
	throw new CloneNotSupportedException ();
    }

    /**
     * sign the digested data with DSA. The resutl is the ASN1 encoding 
     * data of a pre-defined type(DsaSignedData).
     * @return signature data.
     */
    protected byte[] engineSign() throws SignatureException {

	BigInteger H, K, R, S;
	byte[] resultBits;

	try {
	    // H is computed first because digest() also resets the digest, so the next signature
	    // starts from empty data. Any failure in these steps, such as signing before init, is
	    // rethrown as SignatureException.
	    H = generateH();
	    K = generateK(presetQ);
	    R = generateR(presetG, K, presetP, presetQ);
	    S = generateS(K, H, presetX, R, presetQ);

	    DSASignedData sigData = new DSASignedData(R, S);
	    resultBits = sigData.getEncoded();
	    return resultBits;
	} catch (Exception e) {
	    throw new SignatureException(e.toString());
	}
    }

    /**
     * sign the digested data with DSA and save the signature in the buffer
     * @param outbuf: output buffer
     * @param offset: offset in buffer
     * @param len: buffer length
     */
    protected int engineSign(byte[] outbuf, int offset, int len) 
                                        throws SignatureException {

	BigInteger H, K, R, S;

	// The signature is computed, and the digest reset, before the buffer is checked. A rejected
	// buffer therefore still consumes the data fed so far.
	H = generateH();
	K = generateK(presetQ);
	R = generateR(presetG, K, presetP, presetQ);
	S = generateS(K, H, presetX, R, presetQ);

	byte rbyte[] = R.toByteArray();
	byte sbyte[] = S.toByteArray();

	if ( outbuf == null ) {
	    throw new SignatureException("buffer is null");
	}
	if (rbyte.length +sbyte.length > outbuf.length - offset ) {
	    throw new SignatureException("buffer length is too short");
	}

	try {
	    DSASignedData sigData = new DSASignedData(R, S);
	    byte ret[] = sigData.getEncoded();
	    // The returned count is the length of the encoding written at offset.
	    System.arraycopy (ret, 0, outbuf, offset, ret.length);
	    return ret.length;
	} catch (Exception e) {
	    throw new SignatureException("error encoding signature");
	}
    }

    /**
     * update the data with one byte
     * @param b: data byte
     */
    protected void engineUpdate(byte b) throws SignatureException {
	try {
	    sha.update(b);
	} catch (Exception e) {
	    throw new SignatureException(e.toString());
	}
    }
    
    /**
     * update the data with byte array and range
     * @param b: byte array
     * @param off: start offset
     * @param len: data length
     */
    protected void engineUpdate(byte[] b, int off, int len) 
                                           throws SignatureException {
	try {
	    sha.update(b, off, len);
	} catch (Exception e) {
	    throw new SignatureException(e.toString());
	}
    }
    
    /**
     * This function verifies a signature. The signature Input format must be 
     * the ASN1 encoding of Dsa_Signed_Data Type.
     * @param sigBytes: signature data
     * @return true if verification is successful.
     */
    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
	BigInteger U1, U2, V, W;
	BigInteger sigR = null, sigS = null;

	try {

	    DSASignedData sigData = new DSASignedData(sigBytes);
            sigR = sigData.getR();
            sigS = sigData.getS();
	} catch (Exception e) {
	    throw new SignatureException("invalid encoding for signature");
	}

	// The digest is taken before the range check, so even a rejected signature resets the digest
	// for the next use.
	BigInteger H = generateH();
	// r and s must both lie in 1..q-1. Anything outside returns false instead of throwing, and
	// this also keeps s = 0 away from modInverse in generateW.
	if (sigR.signum() <= 0 || sigR.compareTo(presetQ) >= 0
		|| sigS.signum() <= 0 || sigS.compareTo(presetQ) >= 0) {
	    return false;
	}
	W = generateW(sigS, presetQ);
	U1 = generateU(H, W, presetQ);
	U2 = generateU(sigR, W, presetQ);
	V = generateV(presetG, U1, presetY, U2, presetP, presetQ);

	// The signature holds only when v = ((g^u1 * y^u2) mod p) mod q equals r.
	return isEqual(sigR, V);
    }	

    private boolean isEqual(BigInteger W, BigInteger R) {
	if (R.compareTo(W) == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    private BigInteger generateK(BigInteger q) {

	// The byte count is q's bit length rounded up to whole bytes, e.g. a 160-bit q gives 20 bytes.
	byte[] tmpbyte = new byte[(q.bitLength() + 7) / 8];
	BigInteger ret;

	getSigningRandom();
	// Draws are repeated until 0 < k < q, so k is never zero and never reaches q.
	do {
	    signingRandom.nextBytes(tmpbyte);	// PRNG
	    ret = new BigInteger(1, tmpbyte);	// to positive one
	} while (ret.compareTo(q) != -1 
		|| ret.compareTo (new BigInteger("0")) == 0 );  // 0 < ret < q

	return ret;
    }

    private BigInteger generateW(BigInteger s, BigInteger q) {
	return s.modInverse(q);
    }

    private BigInteger generateU(BigInteger digest, BigInteger w, 
						BigInteger q) {
	BigInteger product = digest.multiply(w);
	return product.mod(q);
	
    }

    private BigInteger generateV(BigInteger g, BigInteger u1, BigInteger y, 
					   BigInteger u2, BigInteger p,
					   BigInteger q) {
	// Each power is reduced mod p before the product, which is reduced mod p again and then mod q.
	return g.modPow(u1, p).multiply(y.modPow(u2, p)).mod (p).mod(q);
    }

    private BigInteger generateR(BigInteger g,BigInteger k,BigInteger p,BigInteger q) {
	return g.modPow(k, p).mod(q);
    }

    private BigInteger generateS(BigInteger k,BigInteger h,BigInteger x,BigInteger r, BigInteger q){
	// s = k^-1 * (h + x*r) mod q.
	return k.modInverse(q).multiply(h.add(x.multiply(r))).mod(q);
    }

    private BigInteger generateH()
    {
	byte[] digest = sha.digest();
	BigInteger h = new BigInteger (1, digest);
	// A 20-byte digest against a 160-bit q gives excess 0, so the whole hash is used. A 32-byte
	// digest gives excess 96, which keeps only the leftmost 160 bits.
	int excess = digest.length * 8 - presetQ.bitLength();
	if (excess > 0) {
	    h = h.shiftRight(excess);	// leftmost bits of q's length
	}
	return h;
    }

    private SecureRandom getSigningRandom()
    {
	// The source is chosen once per object. After the first signature, a random passed to a later
	// initSign is not picked up.
	if (signingRandom == null) {
	    if (appRandom != null) {
		signingRandom = appRandom;
	    } else {
		signingRandom = new SecureRandom ();
	    }
	}
	return signingRandom;
    }

    private void reset () { sha.reset (); }

    private void initialize(DSAParams dsap)
    {
	sha.reset ();
	setParams (dsap);
	// When certData is set, it is hashed ahead of any message data.
	if (certData != null) {
	    sha.update (certData);
	}
    }

    private void setParams (DSAParams dsap)
    {
	this.presetP = dsap.getP();
	this.presetQ = dsap.getQ();
	this.presetG = dsap.getG();
    }
}
