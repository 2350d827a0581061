/*
 * Converts between key specs and RC4Key objects. Generation accepts only a javax SecretKeySpec
 * whose algorithm name contains "RC4" and whose format is RAW, and builds an RC4Key from its
 * bytes. engineGetKeySpec goes the other way, for RC4Key only. Both translate methods require the
 * algorithm to be exactly "RC4" and copy the encoded bytes into a new RC4Key.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RC4KeyFactory
	extends SecretKeyFactorySpi
{

	protected SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		// Delegates to the cryptox variant; RC4Key implements both SecretKey interfaces, so the
		// result fits either return type.
		return engineGenerateSecretX(keySpec);
	}

	protected com.lordara.cryptox.SecretKey
		engineGenerateSecretX(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		if (keySpec instanceof SecretKeySpec)
		{
			// convert the javax spec into the cryptox spec
			keySpec = (KeySpec) AutoJCE.toJCEX(keySpec);

			com.lordara.cryptox.spec.SecretKeySpec skspec =
				(com.lordara.cryptox.spec.SecretKeySpec)keySpec;
			// This is a substring test, so a name such as "ARC4" is also accepted.
			if (skspec.getAlgorithm().indexOf("RC4") == -1)
				throw new InvalidKeySpecException
					("SecretKeySpec not for RC4");

			if (!"RAW".equals(skspec.getFormat()))
				throw new InvalidKeySpecException
					("Unknown encoding format in KeySpec");

			return new RC4Key(skspec.getEncoded());
		}
		else
		{
			throw new InvalidKeySpecException
				(keySpec.getClass().getName() + " not valid for RC4.");
		}
	}

	/**
	 * Looked up by name on the first engineGetKeySpec call and reused on later calls.
	 */
	static Class secretKeySpecClass;
	protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
									Class keySpec)
		throws InvalidKeySpecException
	{
		if (key instanceof RC4Key)
		{
			Class c = secretKeySpecClass;
			if (c == null) {
				try {
					c = Class.forName("com.lordara.cryptox.spec.SecretKeySpec");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				secretKeySpecClass = c;
			}
			// The requested class must be the cryptox SecretKeySpec or a subtype of it; any other
			// request ends in the exception below.
			if (c.isAssignableFrom(keySpec))
				return new com.lordara.cryptox.spec.SecretKeySpec
						(key.getEncoded(), "RC4");
		}

		throw new InvalidKeySpecException("Only RC4Key => SecretKeySpec");
	}

	protected SecretKey engineTranslateKey(SecretKey key)
		throws InvalidKeyException
	{
		// This is an exact, case-sensitive match, stricter than the substring test used when
		// generating a key from a spec.
		if (!key.getAlgorithm().equals("RC4"))
			throw new InvalidKeyException("not a RC4 key");

		return new RC4Key(key.getEncoded());
	}

	protected com.lordara.cryptox.SecretKey
		engineTranslateKey(com.lordara.cryptox.SecretKey key)
		throws InvalidKeyException
	{
		if (!key.getAlgorithm().equals("RC4"))
			throw new InvalidKeyException("not a RC4 key");

		return new RC4Key(key.getEncoded());
	}
}
