/*
 * Converts between key specifications and SeedKey objects. A SeedKeySpec is wrapped directly. A
 * javax SecretKeySpec is first converted to the provider's SecretKeySpec and accepted only if its
 * algorithm name starts with SEED, SEEDX or SSSS in any case and its format is RAW. Going the
 * other way, a SeedKey is exported either as the provider's SecretKeySpec labelled "SEED" or as a
 * SeedKeySpec. Translation checks for the exact name "SEED" and rewraps the encoded bytes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.SeedKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;

public class SeedKeyFactory extends com.lordara.cryptox.SecretKeyFactorySpi {
	protected javax.crypto.SecretKey engineGenerateSecret(java.security.spec.KeySpec keySpec)
			throws java.security.spec.InvalidKeySpecException {

		// The javax-typed entry point shares every check with the extended variant.
		return engineGenerateSecretX(keySpec);
	}

	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
			java.security.spec.KeySpec keySpec)
			throws java.security.spec.InvalidKeySpecException {

		com.lordara.cryptox.spec.SecretKeySpec skspec = null;
		java.security.spec.KeySpec kspec = null;

		if (keySpec instanceof SeedKeySpec)
			return new SeedKey(((SeedKeySpec) keySpec).getKey());
		else if (keySpec instanceof javax.crypto.spec.SecretKeySpec) {

			// The converted spec is cast to the provider's SecretKeySpec so that its algorithm
			// name and format can be read below.
			kspec = (java.security.spec.KeySpec) com.lordara.provider.AutoJCE.toJCEX(keySpec);
			skspec = (com.lordara.cryptox.spec.SecretKeySpec) kspec;

			String alg = skspec.getAlgorithm();
			// Names are upper-cased before the prefix test, so "seed" and "Seed/CBC" both pass
			// while "ARIA" throws.
			if (alg.toUpperCase().startsWith("SEED") || alg.toUpperCase().startsWith("SEEDX")
					|| alg.toUpperCase().startsWith("SSSS"))
				;
			else
				throw new InvalidKeySpecException("SecretKeySpec not for SEED");

			// The encoded bytes go straight into SeedKey, so only the RAW format is accepted.
			if (! "RAW".equals(skspec.getFormat()))
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");

			return new SeedKey(skspec.getEncoded());
		}
		// Any spec class other than the two above ends here, and the message names that class.
		throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid for SEED.");

	}

	protected java.security.spec.KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
			Class keySpec) throws java.security.spec.InvalidKeySpecException {

		// A key that is not a SeedKey, and a requested class that matches neither spec type, both
		// fall through to the final exception.
		if (key instanceof SeedKey) {
			// The requested class must be the provider's SecretKeySpec or a subclass of it; this
			// test runs before the SeedKeySpec one.
			if (((secretKeySpecClass == null) ? (secretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec"))
					: secretKeySpecClass).isAssignableFrom(keySpec)) {
				return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "SEED");
			} else if (((seedKeySpecClass == null) ? (seedKeySpecClass = classForName("com.lordara.provider.crypto.spec.SeedKeySpec"))
							: seedKeySpecClass)
					.isAssignableFrom(keySpec)) {
				try {
					// SeedKeySpec may reject the key bytes, and that rejection is reported as
					// InvalidKeySpecException.
					return new SeedKeySpec(key.getEncoded());
				} catch (InvalidKeyException e) {
					throw new InvalidKeySpecException(e.toString());
				}
			}
		}
		throw new InvalidKeySpecException("not implemented");
	}
	/**
	 * Lazily resolved class objects used by engineGetKeySpec.
	 */
	static Class secretKeySpecClass;
	static Class seedKeySpecClass;

	protected javax.crypto.SecretKey engineTranslateKey(com.lordara.cryptox.SecretKey key)
			throws java.security.InvalidKeyException {

		// Exact, case-sensitive comparison: "seed" is rejected here even though
		// engineGenerateSecretX accepts it.
		if (!key.getAlgorithm().equals("SEED"))
			throw new InvalidKeyException("not a SEED key");

		return new SeedKey(key.getEncoded());
	}

	protected com.lordara.cryptox.SecretKey engineTranslateKeyX(com.lordara.cryptox.SecretKey key)
			throws java.security.InvalidKeyException {

		if (!key.getAlgorithm().equals("SEED"))
			throw new InvalidKeyException("not a SEED key");

		return new SeedKey(key.getEncoded());
	}
	static Class classForName(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
}
