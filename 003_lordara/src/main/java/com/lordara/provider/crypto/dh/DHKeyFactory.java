/*
 * Converts between Diffie-Hellman key objects and key specifications. The two generate methods
 * take either a javax DH value spec, which AutoJCE.toJCEX converts to the cryptox spec before its
 * numbers are read, or encoded bytes parsed by the key classes. Inside those methods, every
 * failure becomes the same InvalidKeySpecException. engineGetKeySpec goes the other way: it
 * returns a cryptox value spec or an encoded spec, depending on the requested class. It finds
 * those classes through static fields that loadClass fills by name on first use.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.interfaces.DHPrivateKey;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.provider.AutoJCE;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

public class DHKeyFactory extends KeyFactorySpi {
	/**
	 * These are lazily loaded Class objects for the spec types engineGetKeySpec can return; each
	 * stays null until its first comparison.
	 */
	private static Class publicSpecClass;
	private static Class x509SpecClass;
	private static Class privateSpecClass;
	private static Class pkcs8SpecClass;

	protected PrivateKey engineGeneratePrivate(final KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DHPrivateKeySpec) {
				final com.lordara.cryptox.spec.DHPrivateKeySpec dhPrivateKeySpec = (com.lordara.cryptox.spec.DHPrivateKeySpec) AutoJCE.toJCEX(keySpec);
				return new DHPrivateKeyImpl(dhPrivateKeySpec.getX(), dhPrivateKeySpec.getP(), dhPrivateKeySpec.getG());
			} else if (keySpec instanceof PKCS8EncodedKeySpec) {
				// The PKCS#8 bytes are parsed by DHPrivateKeyImpl, which checks the algorithm
				// identifier and decodes the group parameters.
				return new DHPrivateKeyImpl(((PKCS8EncodedKeySpec)keySpec).getEncoded());
			} else {
				throw new InvalidKeySpecException("Bad key specification");
			}
		} catch (final Exception e) {
			throw new InvalidKeySpecException("Bad key specification");
		}
	}

	protected PublicKey engineGeneratePublic(final KeySpec keySpec) throws InvalidKeySpecException {
		try {
			if (keySpec instanceof DHPublicKeySpec) {
				final com.lordara.cryptox.spec.DHPublicKeySpec dhPublicKeySpec = (com.lordara.cryptox.spec.DHPublicKeySpec) AutoJCE.toJCEX(keySpec);
				return new DHPublicKeyImpl(dhPublicKeySpec.getY(), dhPublicKeySpec.getP(), dhPublicKeySpec.getG());
			} else if (keySpec instanceof X509EncodedKeySpec) {
				return new DHPublicKeyImpl(((X509EncodedKeySpec) keySpec).getEncoded());
			} else {
				throw new InvalidKeySpecException("Bad key specification");
			}
		} catch (final Exception e) {
			throw new InvalidKeySpecException("Bad key specification");
		}
	}

	protected KeySpec engineGetKeySpec(final Key key, final Class keySpec)
			throws InvalidKeySpecException {
		if (key instanceof DHPublicKey) {
			// isAssignableFrom means the requested class must be the cryptox DHPublicKeySpec or a
			// subtype of it. Asking for a supertype such as KeySpec falls through to the exception
			// at the end.
			if ((publicSpecClass == null ? (publicSpecClass = loadClass("com.lordara.cryptox.spec.DHPublicKeySpec")) : publicSpecClass).isAssignableFrom(keySpec)) {
				final DHPublicKey publicKey = (DHPublicKey) key;
				final DHParameterSpec params;
				params = publicKey.getParams();
				return new com.lordara.cryptox.spec.DHPublicKeySpec(publicKey.getY(), params.getP(), params.getG());

			} else if ((x509SpecClass == null ? (x509SpecClass = loadClass("java.security.spec.X509EncodedKeySpec")) : x509SpecClass).isAssignableFrom(keySpec)) {
				return new X509EncodedKeySpec(key.getEncoded());
			}
		} else if (key instanceof DHPrivateKey) {
			if ((privateSpecClass == null ? (privateSpecClass = loadClass("com.lordara.cryptox.spec.DHPrivateKeySpec")) : privateSpecClass).isAssignableFrom(keySpec)) {
				final DHPrivateKey privateKey = (DHPrivateKey) key;
				final DHParameterSpec params = privateKey.getParams();
				return new com.lordara.cryptox.spec.DHPrivateKeySpec(privateKey.getX(), params.getP(), params.getG());
			} else if ((pkcs8SpecClass == null ? (pkcs8SpecClass = loadClass("java.security.spec.PKCS8EncodedKeySpec")) : pkcs8SpecClass).isAssignableFrom(keySpec)) {
				return new PKCS8EncodedKeySpec(key.getEncoded());
			}
		}

		// This is reached for key types other than DH and for spec classes that match neither
		// branch.
		throw new InvalidKeySpecException("Invalid Key or KeySpec.");
	}

	protected Key engineTranslateKey(final Key key) throws InvalidKeyException {
		return null;
	}

	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException e) {
			// A spec class that cannot be loaded becomes an Error, not a checked exception, so
			// callers of the key-spec methods need not declare it.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
