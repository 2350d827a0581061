package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.crypto.spec.AriaKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.spec.SecretKeySpec;

/**
 * ARIA key factory: takes an AriaKeySpec or a RAW SecretKeySpec whose
 * algorithm name starts with "ARIA" (PBES2 names it "ARIAcbc"). The LEA, DES
 * and DESede factories are this one with another name, key and key spec.
 */
public class AriaKeyFactory extends SecretKeyFactorySpi {
	private final String algorithm;

	public AriaKeyFactory() {
		this("ARIA");
	}

	protected AriaKeyFactory(String algorithm) {
		this.algorithm = algorithm;
	}

	protected com.lordara.cryptox.SecretKey newKey(byte[] rawKey) {
		return new AriaKey(rawKey);
	}

	/** Returns the raw key of the algorithm's own key spec, else null. */
	protected byte[] rawKey(KeySpec keySpec) {
		return (keySpec instanceof AriaKeySpec) ? ((AriaKeySpec) keySpec).getKey() : null;
	}

	private boolean isMine(String alg) {
		return alg.toUpperCase().startsWith(algorithm.toUpperCase());
	}

	protected javax.crypto.SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException {
		return engineGenerateSecretX(keySpec);
	}

	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(KeySpec keySpec)
			throws InvalidKeySpecException {
		byte[] raw = rawKey(keySpec);
		if (raw != null)
			return newKey(raw);
		if (keySpec instanceof SecretKeySpec) {
			SecretKeySpec spec = (SecretKeySpec) keySpec;
			if (!isMine(spec.getAlgorithm()))
				throw new InvalidKeySpecException("SecretKeySpec not for " + algorithm);
			if (!"RAW".equals(spec.getFormat()))
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
			return newKey(spec.getEncoded());
		}
		throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid for " + algorithm + ".");
	}

	protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key, Class keySpec)
			throws InvalidKeySpecException {
		if (isMine(key.getAlgorithm()) && keySpec.isAssignableFrom(com.lordara.cryptox.spec.SecretKeySpec.class))
			return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), algorithm);
		throw new InvalidKeySpecException("Only " + algorithm + " key => SecretKeySpec");
	}

	protected com.lordara.cryptox.SecretKey engineTranslateKeyX(com.lordara.cryptox.SecretKey key)
			throws InvalidKeyException {
		if (!isMine(key.getAlgorithm()))
			throw new InvalidKeyException("not a " + algorithm + " key");
		return newKey(key.getEncoded());
	}
}
