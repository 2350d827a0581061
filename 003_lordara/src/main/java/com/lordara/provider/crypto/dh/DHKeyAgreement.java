/*
 * Implements Diffie-Hellman key agreement: engineInit stores the local DH private key and copies
 * its prime and generator, engineDoPhase accepts one peer public key whose parameters match, and
 * engineGenerateSecret computes the shared value y^x mod p. Calls must run init, doPhase,
 * generateSecret in that order. Each generated secret clears phaseDone, so a new doPhase is needed
 * before the next one. The buffer and named-key variants both build on the byte-array variant.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.KeyAgreementSpi;
import com.lordara.cryptox.SecretKeyFactory;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.cryptox.spec.SecretKeySpec;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

public class DHKeyAgreement extends KeyAgreementSpi {
	private DHPrivateKey privateKey;
	private DHPublicKey publicKey;
	/**
	 * Set in engineInit from the private key's parameters; used to check that the peer key belongs
	 * to the same group and as the modulus.
	 */
	private BigInteger prime;
	private BigInteger generator;
	private SecureRandom random;
	// true once the peer's public key has been accepted and the secret can be created.
	private boolean phaseDone = false;

	protected Key engineDoPhase(final Key key, final boolean lastPhase) throws InvalidKeyException, IllegalStateException {
		if (!(key instanceof DHPublicKey)) {
			throw new InvalidKeyException("this key is not DHPublicKey");
		}
		if (!lastPhase) {
			// single-phase algorithm
			throw new IllegalStateException("Diffie-Hellman is not multi-phase algorithm");
		}
		publicKey = (DHPublicKey)key;
		// Both P and G must equal the local ones, or the two sides would not compute the same
		// secret.
		if ((prime.compareTo(publicKey.getParams().getP()) == 0) && (generator.compareTo(publicKey.getParams().getG()) == 0)) {
			final BigInteger y = publicKey.getY();
			// Accepts only 1 < Y < p-1. Y of 0, 1 or p-1 would make y^x mod p one of 0, 1 or p-1
			// whatever x is.
			if (y == null || y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
				publicKey = null;
				throw new InvalidKeyException("public value Y is out of range");
			}
			phaseDone = true;
			return null;
		} else {
			publicKey = null;
			throw new InvalidKeyException("this key is invalid P or G");
		}

	}

	protected byte[] engineGenerateSecret() throws IllegalStateException {
		if (!phaseDone) {
			throw new IllegalStateException("not initiated");
		}
		final BigInteger x = privateKey.getX();
		final BigInteger y = publicKey.getY();

		final BigInteger sharedSecret = y.modPow(x, prime);
		// reset
		phaseDone = false;
		final byte[] ret = sharedSecret.toByteArray();
		// Fixes the output at the byte length of p, for example 256 bytes for a 2048-bit prime.
		final int len = (prime.bitLength() + 7) / 8;
		if (ret.length != len) // remove sign byte padding or left-pad to prime length
		{
			final byte[] tmp = new byte[len];
			// toByteArray can add a leading zero sign byte (257 bytes here), which is dropped. A
			// result with zero high bytes comes out shorter and is left-padded with zeros.
			if (ret.length > len) {
				System.arraycopy(ret, ret.length - len, tmp, 0, len);
			} else {
				System.arraycopy(ret, 0, tmp, len - ret.length, ret.length);
			}
			return tmp;
		}
		return ret;
	}

	protected int engineGenerateSecret(final byte[] sharedSecret, final int offset) throws ShortBufferException, IllegalStateException {
		if (sharedSecret == null) {
			throw new ShortBufferException("sharedSecret is null");
		}

		final byte[] key = engineGenerateSecret();

		// The secret is computed and phaseDone cleared before this check, so a too-short buffer
		// needs another doPhase before retrying.
		if (sharedSecret.length < (key.length + offset)) {
			throw new ShortBufferException(new StringBuffer("key Length is ").append(key.length).append(" but sharedSecret is ").append(sharedSecret.length).append(" and offset is ").append(offset).toString());
		}
		System.arraycopy(key, 0, sharedSecret, offset, key.length);
		return key.length;
	}

	protected SecretKey engineGenerateSecret(final String algorithm) throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {
		final byte[] key;
		if ((key = engineGenerateSecret()) == null) {
			throw new InvalidKeyException();
		}
		try {

			// The raw bytes go through the factory for the named algorithm, and a rejected spec
			// surfaces as InvalidKeyException.
			final SecretKeySpec spec = new SecretKeySpec(key, algorithm);
			final SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);

			return skf.generateSecret(spec);
		} catch (final InvalidKeySpecException ie) {
			throw new InvalidKeyException();
		}
	}

	protected void engineInit(final Key key, final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		// The parameter spec is ignored; P and G always come from the private key.
		engineInit(key, random);
	}

	protected void engineInit(final Key key, final SecureRandom random) throws InvalidKeyException {

		if (!(key instanceof DHPrivateKey)) {
			throw new InvalidKeyException("this key is not DHPrivateKey");
		}
		this.random = random;
		privateKey = (DHPrivateKey)key;
		prime = privateKey.getParams().getP();
		generator = privateKey.getParams().getG();
		// Clears any earlier accepted peer key state, so re-initialising requires a fresh doPhase.
		phaseDone = false;
	}

}
