/*
 * Performs DSA signing and verification directly on a caller-supplied value, with no hashing:
 * engineUpdate stores the bytes it is given, and sign and verify read them as the unsigned integer
 * m. An init call must come first. It copies p, q, g and either x or y from the key, and it clears
 * the stored message. Signing draws a nonce k through generateNonce, computes r and s, and encodes
 * them with DSASignedData. Verification decodes that form, range-checks r and s, then recomputes
 * v.
 */
package com.lordara.provider.crypto.dsa;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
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

public class NonHashedDSA extends Signature {
	private BigInteger p, q , g;
	private BigInteger y,x;
	private SecureRandom random;
	private SecureRandom userRandom;
	/**
	 * Holds the bytes from the last engineUpdate call, and is null again after each init.
	 */
	private byte[] message = null;

	public NonHashedDSA() throws NoSuchAlgorithmException {super("DSA");}

	protected void engineInitSign(PrivateKey key) 
throws InvalidKeyException {
		if (!(key instanceof DSAPrivateKey)) {
			throw new InvalidKeyException("not a DSA private key: " + key);
		}

		// Initialize without digest
		DSAPrivateKey dsa_key = ((DSAPrivateKey)key);
		x = dsa_key.getX();

		DSAParams params = dsa_key.getParams();
		message = null;

		p = params.getP();
		q = params.getQ();
		g = params.getG();

	}
	protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
     throws InvalidKeyException {
		engineInitSign(privateKey);
		this.userRandom = random;
	}

	protected void engineInitVerify(PublicKey key) 
throws InvalidKeyException {
		if (!(key instanceof DSAPublicKey)) {
			throw new InvalidKeyException("not a DSA public key: " + key);
		}

		DSAPublicKey dsa_key = ((DSAPublicKey)key);

		y = dsa_key.getY();

		DSAParams params = dsa_key.getParams();
		message = null;

		p = params.getP();
		q = params.getQ();
		g = params.getG();

	}
	
	protected void engineSetParameter(String param, Object value)
		throws InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	protected void engineSetParameter(AlgorithmParameterSpec params)
	    throws InvalidAlgorithmParameterException {
		
		// Only DSAParams instances are accepted; they replace p, q and g, while x or y stays
		// unchanged.
		if (params instanceof DSAParams) {
			DSAParams dsap = (DSAParams) params;

			p = dsap.getP();
			q = dsap.getQ();
			g = dsap.getG();
		} else {
			throw new InvalidAlgorithmParameterException();
		}
	}
	
	protected Object engineGetParameter
(String param)
	throws InvalidParameterException {
		throw new InvalidParameterException("this method is depecated.");
	}
	
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	protected byte[] engineSign() throws SignatureException {
		try {
			// The message bytes are read as an unsigned big-endian integer; with no update, the
			// null message makes this throw, and the catch turns that into a SignatureException.
			BigInteger m = new BigInteger(1, message);

			BigInteger k = generateNonce(q);
			// r = (g^k mod p) mod q, and s = k^-1(m + x·r) mod q; for example, with q = 11 and k =
			// 3 the inverse is 4, since 3·4 = 12 ≡ 1.
			BigInteger r = g.modPow(k, p).mod(q);

			BigInteger temp = m.add(x.multiply(r));
			BigInteger s = k.modInverse(q).multiply(temp).mod(q);

			DSASignedData sign = new DSASignedData(r, s);
			return sign.getEncoded();
		} catch(Exception e) {
			throw new SignatureException(e.toString());
		}
	}
	
	protected int engineSign(byte[] outbuf, int offset, int len) throws
    SignatureException {
		BigInteger m = new BigInteger(1, message);

		BigInteger k = generateNonce(q); 
		BigInteger r = g.modPow(k, p).mod(q);

		BigInteger temp =  m.add(x.multiply(r));
		BigInteger s = k.modInverse(q).multiply(temp).mod(q);

		byte[] byteR = r.toByteArray();
		byte[] byteS = s.toByteArray();

		// The space check adds the raw two's-complement lengths of r and s, not the length of the
		// DSASignedData encoding that is copied.
		if ( (byteR.length + byteS.length) > (outbuf.length - offset)) 
				throw new SignatureException("buffer length is too short");
		if (outbuf == null) {
			throw new SignatureException("buffer is null");
		} else {
			try {
				DSASignedData sign = new DSASignedData(r, s);
				byte[] tempbuf = sign.getEncoded();
				System.arraycopy(tempbuf, 0, outbuf, offset, tempbuf.length);
				return tempbuf.length;
			} catch(Exception e) {
				throw new SignatureException("error encoding signature");
			}

		}
	}
	
	/**
	 * Single bytes are rejected, so the whole message must arrive in one array update.
	 */
	protected void engineUpdate(byte b) throws SignatureException {
		throw new SignatureException("not supported");
	}
	
	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		// Each call replaces the message with a copy of b[off, off+len), so only the last chunk
		// given is signed or verified.
		message = new byte[len];
		System.arraycopy(b, off, message, 0, len);
	}
	
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		BigInteger r, s;

		try {
			DSASignedData sign = new DSASignedData(sigBytes);
			r = sign.getR();
			s = sign.getS();
		} catch(Exception e) {
			throw new SignatureException("invalid encoding for signature");
		}

		// Any r or s outside 1..q-1 fails at once, without modular arithmetic.
		if (r.signum() <= 0 || r.compareTo(q) >= 0
				|| s.signum() <= 0 || s.compareTo(q) >= 0) {
			return false;
		}

		BigInteger m = new BigInteger(1, message);

		// w = s^-1 mod q, and v = (g^(m·w) · y^(r·w) mod p) mod q; a valid signature gives v equal
		// to r.
		BigInteger w= s.modInverse(q); //w part
		BigInteger t1 = m.multiply(w).mod(q);
		BigInteger t2 = r.multiply(w).mod(q);
		BigInteger v = (g.modPow(t1, p).multiply(y.modPow(t2, p)).mod(p)).mod(q);
		return (v.compareTo(r) == 0);
	}
	
	// Draws a random nonce in the range [1, n) from as many random bytes as n spans
	private BigInteger generateNonce(BigInteger n) {
		BigInteger result = null;

		// tmp spans exactly the bytes of n; a 160-bit q gives 20 bytes.
		byte[] tmp = new byte[(n.bitLength() + 7) / 8];

		getRandom();
		while (true) {
			random.nextBytes(tmp);
			BigInteger temp = new BigInteger(1, tmp);
			// Draws of n or more, or of zero, are retried, so the result is uniform over [1, n).
			if (temp.compareTo(n) ==-1)
				if (temp.compareTo(new BigInteger("0")) !=0) {
					result = temp;
					break;
				}
		}
		return result;
	}

	private SecureRandom getRandom() {
		// The first call fixes random, preferring the generator handed to initSign; later calls
		// reuse it.
		if (random == null) {
			if (userRandom != null) 
				random = userRandom;
			else 
				random = new SecureRandom();
		} 
		return random;
	}
}
