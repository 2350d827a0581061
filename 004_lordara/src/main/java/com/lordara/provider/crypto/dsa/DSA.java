/*
 * Signs and verifies with DSA over a digest chosen by name. Data from both update methods
 * accumulates in one MessageDigest. Either init method resets that digest and loads p, q and g
 * from the key; the sign init also keeps x and the verify init keeps y. Signing takes the digest
 * as H, draws K in 1..q-1, computes r = (g^K mod p) mod q and s = K^-1(H + x·r) mod q, and
 * DER-encodes the pair through DSASignedData. Verifying decodes the pair and recomputes r from H,
 * y and the parameters. Signing, and a verification that gets past decoding, both leave the digest
 * empty for the next message.
 */
package com.lordara.provider.crypto.dsa;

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
 * It is a DSA(Digital Signature Algorithm) Signature implementation combined
 * with a digest algorithm given by name, like as SHA1withDSA.
 * @see java.security.Signature
 */

public class DSA extends Signature {
	/**
	 * Private value x, set by engineInitSign.
	 */
	private BigInteger presetX;
	/**
	 * Public value y, set by engineInitVerify.
	 */
	private BigInteger presetY;
	private BigInteger presetP;
	private BigInteger presetQ;
	private BigInteger presetG;
	/**
	 * Running digest of all data passed to the update methods.
	 */
	private MessageDigest dataSeed;
	private SecureRandom appRandom;
	/**
	 * Randomness for K, picked on the first signature and then kept.
	 */
	private SecureRandom signingRandom;
	private DSAParams params;
	private byte[] certData;
	protected String hashAlgorithm;
	
	/**
	 * Constructor with digest algorithm name. Some algorithms like as SHA1, MD5 
	 * use as a digest algorithm.
	 * <br>(ex) DSA("SHA1") if you want to sign using SHA1withDSA algorithm.
	 */
	public DSA(String digestAlgo) throws NoSuchAlgorithmException {
		// The signature algorithm name is the digest name plus withDSA, as in SHA1withDSA.
		super(digestAlgo + "withDSA");
		hashAlgorithm = digestAlgo;
		try{
			dataSeed = MessageDigest.getInstance(digestAlgo);
		}catch(Exception e){
			// Any failure to get the digest, including an unknown name, becomes an unchecked
			// exception.
			throw new RuntimeException(digestAlgo + " is not supported");
		}
		certData = null;
	}

	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * This method is depecated
	 * @deprecated
	 */
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	/**
	 * Initialization of singing using a private key.
	 */
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if(!(privateKey instanceof DSAPrivateKey)){
			throw new InvalidKeyException("not a DSA private key: " + privateKey);
		}
		
		DSAPrivateKey k = (DSAPrivateKey) privateKey;
		presetX = k.getX();
		DSAParams dsaparam = k.getParams();
		initialize(dsaparam);
	}
	
	/**
	 * Initialization of singing using a private key and secure random value.
	 */
	protected void engineInitSign(PrivateKey privateKey, SecureRandom appRandom) throws InvalidKeyException {
		engineInitSign(privateKey);
		// Set after the key init. It only takes effect if no earlier signature has already picked
		// a signing random, since getSigningRandom keeps its first choice.
		this.appRandom = appRandom;
	}
	
	/**
	 * Initialization of verifying using a public key.
	 */
	protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if(!(publicKey instanceof DSAPublicKey)){
			throw new InvalidKeyException("not a DSA public key: " + publicKey);
		}
		
		DSAPublicKey k = (DSAPublicKey) publicKey;
		presetY = k.getY();
		DSAParams dsaparam = k.getParams();
		initialize(dsaparam);
	}
	
	/**
	 * This method is depecated.
	 * @deprecated
	 */
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	/**
	 * Setting parameter to DSAParams.
	 */
	protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
		// Only specs that also implement DSAParams, such as DSAParameterSpec, are accepted. They
		// replace p, q and g but leave x, y and the digest unchanged.
		if (params instanceof DSAParams) setParams((DSAParams) params);
		else throw new InvalidAlgorithmParameterException();
	}
	
	/**
	 * Performing signing operation and return signature.
	 */
	protected byte[] engineSign() throws SignatureException {
		try {
			BigInteger H = generateH();
			BigInteger K = generateK(presetQ);
			BigInteger R = generateR(presetG, K, presetP, presetQ);
			BigInteger S = generateS(K, H, presetX, R, presetQ);
			DSASignedData result = new DSASignedData(R, S);
			return result.getEncoded();
		}catch(Exception err){
			throw new SignatureException(err.toString());
		}
	}
	
	/**
	 * performing signing and put signature to a buffer.
	 */
	protected int engineSign(byte[] sig, int off, int len) throws SignatureException {
		BigInteger H = generateH();
		BigInteger K = generateK(presetQ);
		BigInteger R = generateR(presetG, K, presetP, presetQ);
		BigInteger S = generateS(K, H, presetX, R, presetQ);
		
		byte[] data = R.toByteArray();
		byte[] dataS = S.toByteArray();
		// The space check compares the unencoded byte lengths of r and s with the room left after
		// off.
		if (sig == null) {
			throw new SignatureException("buffer is null");
		} else if (data.length + dataS.length > sig.length - off) {
			throw new SignatureException("buffer length is too short");
		}
		
		try {
			DSASignedData result = new DSASignedData(R, S);
			byte[] sb = result.getEncoded();
			// Returns the encoded length, which includes the DER headers, as the number of bytes
			// written.
			System.arraycopy(sb, 0, sig, off, sb.length);
			return sb.length;
		} catch (Exception e) {
			throw new SignatureException("error encoding signature");
		}
	}
	
	/**
	 * updating digest operation with one byte.
	 */
	protected void engineUpdate(byte b) throws SignatureException {
		try{
			dataSeed.update(b);
		}catch(Exception err){
			throw new SignatureException(err.toString());
		}
	} 
	
	/**
	 * updating digest operation with a buffer.
	 */
	protected void engineUpdate(byte[] buf, int pos, int len) throws SignatureException {
		try{
			dataSeed.update(buf, pos, len);
		}catch(Exception err){
			throw new SignatureException(err.toString());
		}
	} 
	
	/**
	 * verifying a signature using public key.
	 * @return true if a signature is correct, false otherwise
	 */
	protected boolean engineVerify(byte[] signature) throws SignatureException {
		DSASignedData sign = null;
		BigInteger r = null;
		BigInteger s = null;
		try {
			sign = new DSASignedData(signature);
			r = sign.getR();
			s = sign.getS();
		} catch(Exception ex) {
			throw new SignatureException("invalid encoding for signature");
		}

		// r and s must each lie in 1..q-1. Otherwise the unused digest is reset so the next
		// operation starts clean, and false is returned without further math.
		if (r == null || s == null
				|| r.signum() <= 0 || r.compareTo(presetQ) >= 0
				|| s.signum() <= 0 || s.compareTo(presetQ) >= 0) {
			reset();
			return false;
		}

		BigInteger H = generateH();
		// With w = s^-1 mod q, u1 = H·w and u2 = r·w mod q; a valid signature gives v = (g^u1·y^u2
		// mod p) mod q equal to r.
		BigInteger W = generateW(s, presetQ);
		BigInteger U1 = generateU(H, W, presetQ);
		BigInteger U2 = generateU(r, W, presetQ);
		BigInteger V = generateV(presetG, U1, presetY, U2, presetP, presetQ);
		return isEqual(r, V);
	}
	
	private BigInteger generateH() {
		// digest() also resets the MessageDigest, ending the current message.
		byte[] hash = dataSeed.digest();
		return new BigInteger(1, hash);
	}
	
	private BigInteger generateK(BigInteger q) {
		// Enough bytes to cover q, so a 160-bit q gives 20 bytes.
		byte[] data = new byte[(q.bitLength() + 7) / 8];
		BigInteger K = null;
		this.getSigningRandom();
		do {
			this.signingRandom.nextBytes(data);
			K = new BigInteger(1, data);
		} while (K.compareTo(q) != -1 || K.compareTo(new BigInteger("0")) == 0);

		return K;
	}
	
	private BigInteger generateR(BigInteger g, BigInteger K, BigInteger p, BigInteger q) {
		return g.modPow(K, p).mod(q);
	}
	
	private BigInteger generateS(BigInteger K, BigInteger H, BigInteger x, BigInteger r, BigInteger q) {
		BigInteger x1 = x.multiply(r);
		BigInteger x2 = H.add(x1);
		// Multiplies K^-1 mod q by (H + x·r) and reduces mod q.
		return K.modInverse(q).multiply(x2).mod(q);
	}
	
	private BigInteger generateU(BigInteger h, BigInteger w, BigInteger q) {
		return h.multiply(w).mod(q);
	}
	
	private BigInteger generateV(BigInteger g, BigInteger u, BigInteger y, BigInteger R, BigInteger p, BigInteger q) {
		BigInteger u1 = g.modPow(u, p);
		BigInteger u2 = y.modPow(R, p);
		// Reduces mod p before mod q, matching how r is formed when signing.
		return u1.multiply(u2).mod(p).mod(q);
	}
	
	private BigInteger generateW(BigInteger s, BigInteger q) {
		return s.modInverse(q);
	}
	
	private SecureRandom getSigningRandom() {
		if (this.signingRandom == null) {
			if (this.appRandom != null)
				this.signingRandom = this.appRandom;
			else
				this.signingRandom = new SecureRandom();
		}

		return this.signingRandom;
	}
	
	private void initialize(DSAParams dsaparam) {
		// Discards any data already hashed, so a new sign or verify session starts empty.
		reset();
		setParams(dsaparam);
		if (this.certData != null) {
			dataSeed.update(this.certData);
		}
	}
	
	private boolean isEqual(BigInteger r, BigInteger V) {
		return V.compareTo(r) == 0;
	}
	
	private void reset() {
		dataSeed.reset();
	}
	
	private void setParams(DSAParams params) {
		this.presetP = params.getP();
		this.presetQ = params.getQ();
		this.presetG = params.getG();
	}
}
