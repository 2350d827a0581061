/*
 * Builds PKCS#1-style signatures by hashing input with a MessageDigest from the Lordara provider
 * and wrapping the hash in a DigestInfo with the configured OID. That encoding then passes through
 * the provider's RSA/ECB/PKCS1Padding Cipher keyed with the private key. Verification runs the
 * signature through the same cipher type with the public key and compares the output byte by byte
 * with a DigestInfo built from the locally computed hash. Callers init for sign or verify, then
 * update, then sign or verify; the single digest field carries the state between these steps.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.Signature;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * RSASignature Class to Support PKCS#1
 * 
 */
public class RSASignature extends Signature {
	private MessageDigest digest;

	private RSAPrivateKey privateKey;

	private RSAPublicKey publicKey;

	// Digest algorithm identifier encoded into the DigestInfo
	private String digestOid;

	// Name of Digest Algorithm
	private String digestName;

	/**
	 * The signature name is alg plus "withRSA", so "SHA1" gives "SHA1withRSA"; a digest missing
	 * from the provider becomes an unchecked RuntimeException.
	 */
	public RSASignature(String alg, String digestOid) {
		super (alg + "withRSA");
		try {
			this.digest = MessageDigest.getInstance(alg, LordaraProvider.NAME);
			digestName = alg;
		} catch (Exception e) {
			throw new RuntimeException(alg + " is not installed");
		}
		this.digestOid = digestOid;
	}

	/**
	 * Cloning is always refused, so a partly hashed state cannot be copied.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * Non-RSA keys are rejected with InvalidKeyException; an RSA key is stored and the digest
	 * reset, dropping input left from an unfinished operation.
	 */
	protected void _engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		if (privateKey instanceof RSAPrivateKey) {
			this.privateKey = (RSAPrivateKey) privateKey;
			if (digest == null) {
				try {
					digest = MessageDigest.getInstance(digestName, LordaraProvider.NAME);
				} catch (Exception e) {
					throw new RuntimeException(digestName + " is not installed");
				}
			}
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	protected void _engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
		if (publicKey instanceof RSAPublicKey) {
			this.publicKey = (RSAPublicKey) publicKey;
			if (digest == null) {
				try {
					digest = MessageDigest.getInstance(digestName, LordaraProvider.NAME);
				} catch (Exception e) {
					throw new RuntimeException(digestName + " is not installed");
				}
			}
			digest.reset();
		} else {
			throw new InvalidKeyException();
		}
	}

	/**
	 * Update only feeds the digest; nothing reaches the cipher until sign or verify.
	 */
	protected void _engineUpdate(byte b) throws SignatureException {
		digest.update(b);
	}

	protected void _engineUpdate(byte[] buf, int off, int len) throws SignatureException {
		digest.update(buf, off, len);
	}

	protected byte[] _engineSign() throws SignatureException {
		// MessageDigest.digest() returns the hash and resets the digest, so the next message
		// starts from empty input.
		byte[] hashData = digest.digest();
		DigestInfo digestinfo = new DigestInfo(digestOid, hashData);
		byte[] digestInfoEnc = digestinfo.getEncoded();

		try {
			// A new Cipher is fetched on each call, so no cipher state is kept between signatures.
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			// mode 1: encrypt with the private key
			rsa.init(1, privateKey, appRandom);
			return rsa.doFinal(digestInfoEnc);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SignatureException();
		}
	}

	/**
	 * Same steps as the other sign method, but the signature is written into outbuf at offset, and
	 * the cipher's doFinal supplies the returned byte count.
	 */
	protected int _engineSign(byte[] outbuf, int offset, int len) throws SignatureException {
		byte[] hashData = digest.digest();
		DigestInfo digestinfo = new DigestInfo(digestOid, hashData);
		byte[] digestInfoEnc = digestinfo.getEncoded();

		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
			// mode 1: encrypt with the private key
			rsa.init(1, privateKey, appRandom);
			return rsa.doFinal(digestInfoEnc, 0, digestInfoEnc.length, outbuf,
					offset);
		} catch (Exception e) {
			throw new SignatureException();
		}
	}

	protected boolean _engineVerify(byte[] sigBytes) throws SignatureException {
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);

			// mode 2: decrypt with the public key
			rsa.init(2, publicKey, appRandom);

			// Decryption runs before hashing; any exception here or below is reported as a bare
			// SignatureException.
			byte[] decres = rsa.doFinal(sigBytes);

			byte[] hashData = digest.digest();
			DigestInfo digestinfo = new DigestInfo(digestOid, hashData);
			byte[] digestInfoEnc = digestinfo.getEncoded();
			// skip a leading zero byte of the decrypted block
			int sub = 0;
			if (decres[0] == 0) {
				sub = 1;
			}
			// After the optional zero byte is dropped, the lengths must agree: a 36-byte result
			// that starts with 0 matches only a 35-byte encoding, and any length mismatch fails
			// without comparing bytes.
			if (decres.length - sub != digestInfoEnc.length) {
				return false;
			}
			// Compares byte by byte and returns false at the first difference.
			for (int i = 0; i < digestInfoEnc.length; i++) {
				if (decres[i + sub] != digestInfoEnc[i]) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			throw new SignatureException();
		}
	}

	/**
	 * Accepts and ignores every parameter.
	 */
	protected void _engineSetParameter(String param, Object value) throws InvalidParameterException {
	}

	protected Object _engineGetParameter(String param) throws InvalidParameterException {
		throw new InvalidParameterException("this is deprecated method");
	}
}
