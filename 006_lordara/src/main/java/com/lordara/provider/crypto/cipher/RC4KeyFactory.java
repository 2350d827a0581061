/*
 * Builds and converts RC4 secret keys. A SecretKeySpec holding raw bytes under an RC4 algorithm
 * name becomes an RC4Key, an RC4Key becomes a SecretKeySpec, and any key whose algorithm is
 * exactly "RC4" is copied into a new RC4Key. Failures are reported as InvalidKeySpecException or
 * InvalidKeyException.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * This class implements the RC4 key factory.
 *
 */
public class RC4KeyFactory extends SecretKeyFactorySpi {
	
	/* secret key spec class for rc4 */
	static Class secretKeySpecClass = null;
	
	protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
		return engineGenerateSecretX(keySpec);
	}
	
	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(java.security.spec.KeySpec keySpec)
   		throws InvalidKeySpecException {
		if (keySpec instanceof SecretKeySpec) {
			keySpec= (KeySpec) AutoJCE.toJCEX(keySpec);
			com.lordara.cryptox.spec.SecretKeySpec skspec=
				(com.lordara.cryptox.spec.SecretKeySpec)keySpec;
	  		// Any algorithm name containing RC4 passes, for example "RC4" or "ARC4", which is
	  		// looser than the exact match in engineTranslateKey.
	  		if (skspec.getAlgorithm().indexOf("RC4") == -1) {
				throw new InvalidKeySpecException("SecretKeySpec not for RC4");
	  		}
			if(!"RAW".equals(skspec.getFormat())) {
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
			}
			// RC4Key clones the bytes it is given, so later changes to that array do not reach the
			// key.
			return new RC4Key (skspec.getEncoded());
		} else {
			throw new InvalidKeySpecException(keySpec.getClass().getName() + " not valid for RC4.");
		}
	}
	protected java.security.spec.KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
														Class keySpec)
   		throws InvalidKeySpecException {
		// Without braces, the throw below runs when either the key is not an RC4Key or the
		// requested class cannot hold a SecretKeySpec; the class object is looked up once and then
		// cached.
		if (key instanceof RC4Key)
			if ((secretKeySpecClass == null? (secretKeySpecClass =
				classForName("com.lordara.cryptox.spec.SecretKeySpec")):secretKeySpecClass).isAssignableFrom(keySpec)) {
				return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "RC4");
			}
		throw new InvalidKeySpecException("Only RC4Key => SecretKeySpec");
	}
	
	protected SecretKey engineTranslateKey(SecretKey key)
		throws InvalidKeyException {
	if (!key.getAlgorithm().equals("RC4"))
	  throw new InvalidKeyException("not a RC4 key");
	return new RC4Key (key.getEncoded());
	}
	
	protected com.lordara.cryptox.SecretKey engineTranslateKey(com.lordara.cryptox.SecretKey key)
		throws InvalidKeyException {
	if (!key.getAlgorithm().equals("RC4"))
	  throw new InvalidKeyException("not a RC4 key");
	return new RC4Key (key.getEncoded());
	}


	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes an unchecked NoClassDefFoundError carrying the original
			// exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
