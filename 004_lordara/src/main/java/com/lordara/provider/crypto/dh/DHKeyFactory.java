/*
 * Converts between Diffie-Hellman key objects and key specifications. The two generate methods
 * accept either the value specs (X or Y with P and G) or the PKCS#8 and X.509 encodings and build
 * the provider's key classes, turning any failure into InvalidKeySpecException. engineGetKeySpec
 * goes the other way, picking the first spec class that the requested class can accept and filling
 * it from the key's values or its encoding. Spec classes are resolved by name once and cached in
 * static fields.
 */
package com.lordara.provider.crypto.dh;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactory extends KeyFactorySpi {
	/**
	 * Filled on first use by classForName and then reused for later lookups.
	 */
	static Class dhPublicKeySpecClass;
	static Class x509EncodedKeySpecClass;
	static Class dhPrivateKeySpecClass;
	static Class pkcs8EncodedKeySpecClass;

	protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
			throws InvalidKeySpecException {
		PrivateKey privKey = null;
		try {
			if (keySpec instanceof DHPrivateKeySpec) {
				DHPrivateKeySpec dhKeySpec = (DHPrivateKeySpec) keySpec;
				privKey = new DHPrivateKeyImpl(dhKeySpec.getX(), dhKeySpec
						.getP(), dhKeySpec.getG());
			} else if (keySpec instanceof PKCS8EncodedKeySpec)
				privKey = new DHPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec)
						.getEncoded());
			else
				throw new InvalidKeySpecException("Bad key specification");

		} catch (Exception e) {
			// Also catches the InvalidKeySpecException from the unsupported-spec branch and any
			// constructor failure, so every error leaves with this one message and no cause.
			throw new InvalidKeySpecException("Bad key specification");
		}
		return privKey;
	}

	protected PublicKey engineGeneratePublic(KeySpec keySpec)
			throws InvalidKeySpecException {
		PublicKey pubKey = null;

		try {
			if (keySpec instanceof DHPublicKeySpec) {
				DHPublicKeySpec dhKeySpec = (DHPublicKeySpec) keySpec;
				pubKey = new DHPublicKeyImpl(dhKeySpec.getY(), dhKeySpec
						.getP(), dhKeySpec.getG());
			} else if (keySpec instanceof X509EncodedKeySpec)
				pubKey = new DHPublicKeyImpl(((X509EncodedKeySpec) keySpec)
						.getEncoded());
			else
				throw new InvalidKeySpecException("Bad key specification");
		} catch (Exception e) {
			throw new InvalidKeySpecException("Bad key specification");
		}
		return pubKey;
	}

	protected KeySpec engineGetKeySpec(Key key, Class keySpec)
			throws InvalidKeySpecException {
		if (key instanceof DHPublicKey) {
			// isAssignableFrom accepts the exact spec class or any supertype, so a request for
			// KeySpec.class matches here first and yields a DHPublicKeySpec rather than an encoded
			// form.
			if ((dhPublicKeySpecClass != null ? dhPublicKeySpecClass
					: (dhPublicKeySpecClass = classForName("javax.crypto.spec.DHPublicKeySpec")))
					.isAssignableFrom(keySpec)) {
				DHPublicKey dhKey = (DHPublicKey) key;
				DHParameterSpec param = dhKey.getParams();
				return new DHPublicKeySpec(dhKey.getY(), param.getP(), param
						.getG());

			}
			// The X.509 form is built from whatever the key's own getEncoded returns.
			if ((x509EncodedKeySpecClass != null ? x509EncodedKeySpecClass
					: (x509EncodedKeySpecClass = classForName("java.security.spec.X509EncodedKeySpec")))
					.isAssignableFrom(keySpec))
				return new X509EncodedKeySpec(key.getEncoded());
		} else if (key instanceof DHPrivateKey) {
			// The private-key branch follows the same order: value spec first, then PKCS#8
			// encoding.
			if ((dhPrivateKeySpecClass != null ? dhPrivateKeySpecClass
					: (dhPrivateKeySpecClass = classForName("javax.crypto.spec.DHPrivateKeySpec")))
					.isAssignableFrom(keySpec)) {
				DHPrivateKey dhKey = (DHPrivateKey) key;
				DHParameterSpec param = dhKey.getParams();
				return new DHPrivateKeySpec(dhKey.getX(), param.getP(), param
						.getG());
			}
			if ((pkcs8EncodedKeySpecClass != null ? pkcs8EncodedKeySpecClass
					: (pkcs8EncodedKeySpecClass = classForName("java.security.spec.PKCS8EncodedKeySpec")))
					.isAssignableFrom(keySpec))
				return new PKCS8EncodedKeySpec(key.getEncoded());
		}
		// Reached for keys that are neither DH type, or when no supported spec class fits the
		// request.
		throw new InvalidKeySpecException("Invalid Key or KeySpec.");
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing platform class is turned into an error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected Key engineTranslateKey(Key key) throws InvalidKeyException {
	    return null;
	}
}
