package com.lordara.provider.crypto.dsa;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * DSAKeyFactory is the implementation of DSA KeyFactorySpi class
 *
 * @see         java.security.KeyFactorySpi
 */

public class DSAKeyFactory extends KeyFactorySpi {

    /**
     * Create an DSAPrivateKey from DSAPrivateKeySpec or 
     * PKCS#8EncodedKeySpec.
     * @param key: KeySpec(DSAPrivateKeySpec or PKCS#8EncodedKeySpec)
     * @return  DSAPrivateKey
     * @exception InvalidKeySpecException if the key type or format is not
     * supported.
     */
    protected PrivateKey engineGeneratePrivate(KeySpec key) 
	    throws InvalidKeySpecException {
	
	// Only InvalidKeyException from key construction is converted here. The
	// InvalidKeySpecException for an unknown spec type passes through unchanged.
	try {
	    if (key instanceof DSAPrivateKeySpec) {
		DSAPrivateKeySpec dsaKey = (DSAPrivateKeySpec)key;
		// DSAPrivateKeyImpl takes its arguments in the order x, p, q, g.
		return new DSAPrivateKeyImpl (dsaKey.getX(), dsaKey.getP(),
	 		      dsaKey.getQ(), dsaKey.getG());
	    } 
	    else if (key instanceof PKCS8EncodedKeySpec) {
		PKCS8EncodedKeySpec encodedKey = (PKCS8EncodedKeySpec) key;
		return new DSAPrivateKeyImpl (encodedKey.getEncoded());
	    } 
	    else {
		throw new InvalidKeySpecException("Inappropriate key specification");
	    }
	} catch (InvalidKeyException e) {
            throw new InvalidKeySpecException ("Inappropriate key specification: "
						+ e.getMessage ());
        }
    }

    /**
     * Create an DSAPublicKey from DSAPublicKeySpec or 
     * X509EncodedKeySpec.
     * @param key: KeySpec(DSAPublicKeySpec or X509EncodedKeySpec)
     * @return  DSAPublicKey
     * @exception InvalidKeySpecException if the key type or format is not
     * supported.
     */
    protected PublicKey engineGeneratePublic(KeySpec key) 
	    throws InvalidKeySpecException {
        try {
            if (key instanceof DSAPublicKeySpec) {
                DSAPublicKeySpec dsaKey = (DSAPublicKeySpec)key;
                return new DSAPublicKeyImpl (dsaKey.getY(), dsaKey.getP(),
                              dsaKey.getQ(), dsaKey.getG());
            }
            else if (key instanceof X509EncodedKeySpec) {
                X509EncodedKeySpec encodedKey = (X509EncodedKeySpec) key;
                return new DSAPublicKeyImpl (encodedKey.getEncoded());
            }
            else {
                throw new InvalidKeySpecException("Inappropriate key specification");
            }
        } catch (InvalidKeyException e) {
            throw new InvalidKeySpecException ("Inappropriate key specification: "
                                                + e.getMessage ());
        }
    }

    /**
     * Get an Key Specification of a given Key.
     * @param key: Key(DSAPrivateKey or DSAPublicKey)
     * @param keySpec: KeySpec class(DSAPrivateKeySpec or DSAPublicKeySpec)
     *
     * @return  KeySpec
     * @exception InvalidKeySpecException if the key type is not
     * supported.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec) 
					throws InvalidKeySpecException {
        try {
            if (key instanceof DSAPublicKey) {
                Class dsaPublicKeySpecClass = 
			Class.forName ("java.security.spec.DSAPublicKeySpec");
                Class x509EncodedKeySpecClass =
			Class.forName("java.security.spec.X509EncodedKeySpec");

                // This matches DSAPublicKeySpec and its subclasses, but the spec returned is
                // always a plain DSAPublicKeySpec.
                if (dsaPublicKeySpecClass.isAssignableFrom(keySpec)) {
                    DSAPublicKey dsaKey = (DSAPublicKey)key;
                    DSAParams dsap = dsaKey.getParams();

                    return new DSAPublicKeySpec(dsaKey.getY(), dsap.getP(), 
						 dsap.getQ(), dsap.getG());
                } else if (x509EncodedKeySpecClass.isAssignableFrom(keySpec)) {
                    return new X509EncodedKeySpec(key.getEncoded());
                } else {
                    throw new InvalidKeySpecException("Inappropriate key specification");
                }
            }
            else if (key instanceof DSAPrivateKey) {
                Class dsaPrivateKeySpecClass = 
			Class.forName ("java.security.spec.DSAPrivateKeySpec");
                Class pkcs8EncodedKeySpecClass = 
			Class.forName("java.security.spec.PKCS8EncodedKeySpec");

                if (dsaPrivateKeySpecClass.isAssignableFrom(keySpec)) {
                    DSAPrivateKey dsaKey = (DSAPrivateKey)key;
                    DSAParams dsap = dsaKey.getParams();

                    return new DSAPrivateKeySpec(dsaKey.getX(), dsap.getP(), 
						 dsap.getQ(), dsap.getG());
                } else if (pkcs8EncodedKeySpecClass.isAssignableFrom(keySpec)) {
                    return new PKCS8EncodedKeySpec(key.getEncoded());
                } else {
                    throw new InvalidKeySpecException("Inappropriate key specification");
                }
            }
            else {
                // Keys that are neither DSA public nor DSA private keys are rejected whatever
                // keySpec is asked for.
                throw new InvalidKeySpecException("Inappropriate key specification");
            }
        } catch (ClassNotFoundException e1) {
            throw new InvalidKeySpecException ("Unsupported key specification: "
                                                        + e1.getMessage ());
        }
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially
     * untrusted, into a corresponding key object of this algorithm.
     * @param key: Key(DSAPrivateKey or DSAPublicKey)
     *
     * @return  Key
     * @exception InvalidKeyException if the key type is not supported by this algorithm.
     */
    protected Key engineTranslateKey(Key key)
	    throws InvalidKeyException {
	try {
	    if (key instanceof DSAPublicKey) {
		// Keys already of this provider's classes are returned as they are, not rebuilt.
		if (key instanceof DSAPublicKeyImpl) return key;

		// spec class is loaded once and cached
		Class publicKeySpecClass = DSAKeyFactory.publicKeySpecClass;
		if (publicKeySpecClass == null) {
		    try {
			publicKeySpecClass = Class.forName("java.security.spec.DSAPublicKeySpec");
		    } catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		    }
		    DSAKeyFactory.publicKeySpecClass = publicKeySpecClass;
		}
		// A foreign key is rebuilt from y, p, q and g read through the DSA interfaces. Its encoded
		// form is never used.
		DSAPublicKeySpec dsaKeySpec = (DSAPublicKeySpec)engineGetKeySpec(key,
				 publicKeySpecClass);
		return engineGeneratePublic(dsaKeySpec);
	    }
	    else if (key instanceof DSAPrivateKey) {
		if (key instanceof DSAPrivateKeyImpl) return key;

		// spec class is loaded once and cached
		Class privateKeySpecClass = DSAKeyFactory.privateKeySpecClass;
		if (privateKeySpecClass == null) {
		    try {
			privateKeySpecClass = Class.forName("java.security.spec.DSAPrivateKeySpec");
		    } catch (ClassNotFoundException e1) {
			throw new NoClassDefFoundError(e1.getMessage());
		    }
		    DSAKeyFactory.privateKeySpecClass = privateKeySpecClass;
		}
		DSAPrivateKeySpec dsaKeySpec = (DSAPrivateKeySpec)engineGetKeySpec(key, 
				privateKeySpecClass);
		return engineGeneratePrivate(dsaKeySpec);
	    }
	    else {
		throw new InvalidKeyException("Wrong algorithm type");
	    }
	} catch (InvalidKeySpecException e) {
	    // Spec errors become InvalidKeyException, so callers of translate see a single exception
	    // type.
	    throw new InvalidKeyException ("Cannot translate key: "
						+ e.getMessage ());
	}
    }

    /**
     * These are shared by all instances and filled lazily by engineTranslateKey. engineGetKeySpec
     * does not use them and looks its classes up on every call.
     */
    static Class publicKeySpecClass;
    static Class privateKeySpecClass;
}
