/*
 * Converts KCDSA keys between the provider's key objects, component specs and encoded specs.
 * Private keys are built from KCDSAPrivateKeySpec (x, y, p, q, g) or from PKCS8EncodedKeySpec
 * bytes, and public keys from KCDSAPublicKeySpec (y, p, q, g) or from X509EncodedKeySpec bytes.
 * _engineGetKeySpec runs the reverse direction. _engineTranslateKey chains the two: a KCDSA key of
 * another implementation is taken apart into its component spec and rebuilt as KCDSAPublicKeyImpl
 * or KCDSAPrivateKeyImpl. The Class objects used for the spec checks are loaded once, when the
 * class initializes.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.cryptox.KeyFactorySpi;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec;
import com.lordara.provider.crypto.spec.KCDSAPublicKeySpec;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public 
class KCDSAKeyFactory extends KeyFactorySpi {
protected PrivateKey _engineGeneratePrivate(KeySpec keySpec) 
	throws InvalidKeySpecException 
{
	try {
		// A null or unrelated spec fails both instanceof tests and reaches the final throw.
		// InvalidKeyException raised by the key constructors becomes InvalidKeySpecException, with
		// the original message appended.
		if (keySpec instanceof KCDSAPrivateKeySpec) {
			KCDSAPrivateKeySpec spec = (KCDSAPrivateKeySpec)keySpec;
			return new KCDSAPrivateKeyImpl(spec.getX(), 
										  spec.getY(),
										  spec.getP(), 
										  spec.getQ(), 
										  spec.getG());
		} else if (keySpec instanceof PKCS8EncodedKeySpec) {
			return new KCDSAPrivateKeyImpl
				(((PKCS8EncodedKeySpec)keySpec).getEncoded());
		} else {
			throw new InvalidKeySpecException(
				"Inappropriate key specification");
		}
	} catch (InvalidKeyException e) {
		throw new InvalidKeySpecException(
			"Inappropriate key specification: " + e.getMessage());
	}
}


protected PublicKey _engineGeneratePublic(KeySpec keySpec)
	throws InvalidKeySpecException
{
	try {
		// Same dispatch as the private side, with X.509 bytes in place of PKCS#8; constructor
		// failures are again reported as InvalidKeySpecException.
		if (keySpec instanceof KCDSAPublicKeySpec) {
			KCDSAPublicKeySpec spec = (KCDSAPublicKeySpec)keySpec;
			return new KCDSAPublicKeyImpl(spec.getY(), 
										 spec.getP(), 
										 spec.getQ(), 
										 spec.getG());
		} else if (keySpec instanceof X509EncodedKeySpec) {
			return new KCDSAPublicKeyImpl
				(((X509EncodedKeySpec)keySpec).getEncoded());
		} else {
			throw new InvalidKeySpecException(
				"Inappropriate key specification");
		}
	} catch (InvalidKeyException e) {
		throw new InvalidKeySpecException(
			"Inappropriate key specification: " + e.getMessage());
	}
}


protected KeySpec _engineGetKeySpec(Key key, Class keySpec) 
	throws InvalidKeySpecException 
{
	// Public keys are tested before private ones. isAssignableFrom requires the requested class to
	// be the spec class itself or a subclass of it, so asking for KeySpec.class matches neither
	// branch and throws. A null class makes isAssignableFrom throw NullPointerException.
	if (key instanceof KCDSAPublicKey) {
		if (kcdsaPublicKeySpecClass.isAssignableFrom(keySpec)) {
			KCDSAPublicKey pubkey = (KCDSAPublicKey)key;
			KCDSAParams params = pubkey.getParams();
			return new KCDSAPublicKeySpec(pubkey.getY(),
										 params.getP(),
										 params.getQ(),
										 params.getG());
		} else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)) { 
			// The encoded spec wraps whatever getEncoded returns, so the key's own encoding
			// decides the bytes.
			return new X509EncodedKeySpec(key.getEncoded());
		} else {
			throw new InvalidKeySpecException(
				"Inappropriate key specification");
		}
	} else if (key instanceof KCDSAPrivateKey) {
		if (kcdsaPrivateKeySpecClass.isAssignableFrom(keySpec)) {
			KCDSAPrivateKey privkey = (KCDSAPrivateKey)key;
			KCDSAParams params = privkey.getParams();
			return new KCDSAPrivateKeySpec(privkey.getX(),
										  privkey.getY(),
										  params.getP(),
										  params.getQ(),
										  params.getG());
		} else if (pkcs8EncodedKeySpecClass.isAssignableFrom(keySpec)) {
			return new PKCS8EncodedKeySpec(key.getEncoded());
		} else {
			throw new InvalidKeySpecException(
				"Inappropriate key specification");
		}
	} else {
		throw new InvalidKeySpecException("Inappropriate key specification");
	}
}


protected Key _engineTranslateKey(Key key) throws InvalidKeyException {
	try {
		// Keys that are already this provider's classes are returned as the same object. Other
		// KCDSA keys round-trip through their component spec, and any InvalidKeySpecException on
		// the way becomes InvalidKeyException "Cannot translate key".
		if (key instanceof KCDSAPublicKey) {
			if (key instanceof KCDSAPublicKeyImpl) {
				return key;
			} else {
				KCDSAPublicKeySpec keySpec = 
					(KCDSAPublicKeySpec)_engineGetKeySpec(key, 
									kcdsaPublicKeySpecClass);
				return _engineGeneratePublic(keySpec);
			}
		} else if (key instanceof KCDSAPrivateKey) {
			if (key instanceof KCDSAPrivateKeyImpl) {
				return key;
			} else {
				KCDSAPrivateKeySpec keySpec = (KCDSAPrivateKeySpec)
					_engineGetKeySpec(key, kcdsaPrivateKeySpecClass);
				return _engineGeneratePrivate(keySpec);
			}
		} else {
			// Anything that implements neither KCDSA key interface, including null, ends here.
			throw new InvalidKeyException("Wrong algorithm type");
		}
	} catch (InvalidKeySpecException e) {
		throw new InvalidKeyException(
			"Cannot translate key: " + e.getMessage());
	}
}


// Cached Class objects
static Class publicKeySpecClassCache, privateKeySpecClassCache;
/**
 * Static fields initialize in textual order, so these caches are still null when the initializers
 * below run. Each spec class is therefore loaded exactly once through classForName, and a missing
 * class fails class initialization with NoClassDefFoundError.
 */
static Class x509EncodedKeySpecClassCache, pkcs8EncodedKeySpecClassCache;

/* Store for reusing of Class objects
 */
static Class kcdsaPublicKeySpecClass = (publicKeySpecClassCache == null) ?
publicKeySpecClassCache = classForName(
	"com.lordara.provider.crypto.spec.KCDSAPublicKeySpec") :
	publicKeySpecClassCache;

static Class kcdsaPrivateKeySpecClass = (privateKeySpecClassCache == null) ?
privateKeySpecClassCache = classForName(
	"com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec") : 
	privateKeySpecClassCache;

static Class x509EncodedKeySpecClass = (x509EncodedKeySpecClassCache == null) ?
x509EncodedKeySpecClassCache = classForName(
	"java.security.spec.X509EncodedKeySpec") :
	x509EncodedKeySpecClassCache;

static Class pkcs8EncodedKeySpecClass = (pkcs8EncodedKeySpecClassCache == null)? 
pkcs8EncodedKeySpecClassCache = classForName(
	"java.security.spec.PKCS8EncodedKeySpec") :
	pkcs8EncodedKeySpecClassCache;


/* Loads a class by name, failing with NoClassDefFoundError
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		// initCause keeps the ClassNotFoundException as the cause. The cast is needed because
		// initCause returns Throwable.
		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
}
}
