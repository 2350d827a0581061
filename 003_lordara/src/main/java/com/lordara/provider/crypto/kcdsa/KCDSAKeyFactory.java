/*
 * Converts between KCDSA key objects and key specifications. The two generate methods accept
 * either field-based KCDSA specs or encoded PKCS#8 / X.509 specs and build the provider's key
 * implementations, turning constructor InvalidKeyExceptions into InvalidKeySpecExceptions.
 * _engineGetKeySpec works the other way, choosing first by key type and then by the requested spec
 * class. _engineTranslateKey returns the provider's own key classes unchanged and rebuilds any
 * other KCDSA key by extracting its field spec and generating a new key from it. The spec classes
 * used for these checks are loaded by name into static fields when the class initialises.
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

/**
 * KCDSA KeyFactory
 */
public class KCDSAKeyFactory extends KeyFactorySpi {

    /**
     * Static fields initialise top to bottom, so the cache fields declared below are still null
     * here and loadClass always runs. The result is also stored in the cache, which has no
     * initialiser and therefore keeps it; a missing class fails class initialisation with
     * NoClassDefFoundError.
     */
    private static Class publicKeySpecClass = (publicKeySpecCache = KCDSAKeyFactory.publicKeySpecCache != null ? KCDSAKeyFactory.publicKeySpecCache : loadClass("com.lordara.provider.crypto.spec.KCDSAPublicKeySpec"));
    private static Class privateKeySpecClass = (privateKeySpecCache = KCDSAKeyFactory.privateKeySpecCache != null ? KCDSAKeyFactory.privateKeySpecCache : loadClass("com.lordara.provider.crypto.spec.KCDSAPrivateKeySpec"));
    private static Class x509SpecClass = (x509SpecCache = KCDSAKeyFactory.x509SpecCache != null ? KCDSAKeyFactory.x509SpecCache : loadClass("java.security.spec.X509EncodedKeySpec"));
    private static Class pkcs8SpecClass = (pkcs8SpecCache = KCDSAKeyFactory.pkcs8SpecCache != null ? KCDSAKeyFactory.pkcs8SpecCache : loadClass("java.security.spec.PKCS8EncodedKeySpec"));
    private static Class publicKeySpecCache;
    private static Class privateKeySpecCache;
    private static Class x509SpecCache;
    private static Class pkcs8SpecCache;

    /**
     * generate the privateKey
     *
     * @param keySpec
     * @return PrivateKey
     * @throws InvalidKeySpecException
     */
    protected PrivateKey _engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            // A field spec supplies x, y and the domain values p, q, g directly.
            if (keySpec instanceof KCDSAPrivateKeySpec) {
                KCDSAPrivateKeySpec privateKeySpec = (KCDSAPrivateKeySpec) keySpec;
                KCDSAPrivateKey privateKey = new KCDSAPrivateKeyImpl(privateKeySpec.getX(),
                        privateKeySpec.getY(), privateKeySpec.getP(),
                        privateKeySpec.getQ(), privateKeySpec.getG());
                return privateKey;
            } else if (keySpec instanceof PKCS8EncodedKeySpec) {
                // An encoded key is left to KCDSAPrivateKeyImpl to parse.
                return new KCDSAPrivateKeyImpl(((PKCS8EncodedKeySpec) keySpec)
                        .getEncoded());
            } else {
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            }
        } catch (InvalidKeyException ex) {
            // Parse or validation failures from the key constructors surface as
            // InvalidKeySpecException.
            throw new InvalidKeySpecException(
                    "Inappropriate key specification: " + ex.getMessage());
        }
    }

    /**
     * generate the public key
     *
     * @param keySpec
     * @return PublicKey
     * @throws InvalidKeySpecException
     */
    protected PublicKey _engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
        try {
            if (keySpec instanceof KCDSAPublicKeySpec) {
                KCDSAPublicKeySpec pubKeySpec = (KCDSAPublicKeySpec) keySpec;
                KCDSAPublicKey pubKey = new KCDSAPublicKeyImpl(
                        pubKeySpec.getY(), pubKeySpec.getP(), pubKeySpec.getQ(),
                        pubKeySpec.getG());
                return pubKey;
            } else if (keySpec instanceof X509EncodedKeySpec) {
                // Same pattern as the private side: field spec first, then X.509 bytes.
                return new KCDSAPublicKeyImpl(((X509EncodedKeySpec) keySpec)
                        .getEncoded());
            } else {
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            }
        } catch (InvalidKeyException ex) {
            throw new InvalidKeySpecException(
                    "Inappropriate key specification: " + ex.getMessage());
        }
    }

    /**
     * get KEYSPEC
     *
     * @param key
     * @param keySpecCls
     * @return KeySpec
     * @throws InvalidKeySpecException
     */
    protected KeySpec _engineGetKeySpec(Key key, Class keySpecCls)
            throws InvalidKeySpecException {

        KeySpec keySpec = null;

        if (key instanceof KCDSAPublicKey) {
            // isAssignableFrom is true when the requested class is KCDSAPublicKeySpec or a
            // subclass of it; the field spec is tried before the encoded form.
            if (publicKeySpecClass.isAssignableFrom(keySpecCls)) {
                KCDSAPublicKey pubKey = (KCDSAPublicKey) key;
                KCDSAParams params = pubKey.getParams();
                keySpec = new KCDSAPublicKeySpec(pubKey.getY(), params
                        .getP(), params.getQ(), params.getG());
            } else if (x509SpecClass.isAssignableFrom(keySpecCls)) {
                // The X.509 form wraps whatever getEncoded returns for the key.
                keySpec = new X509EncodedKeySpec(key.getEncoded());
            } else {
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            }
        } else if (key instanceof KCDSAPrivateKey) {
            if (privateKeySpecClass.isAssignableFrom(keySpecCls)) {
                KCDSAPrivateKey privKey = (KCDSAPrivateKey) key;
                KCDSAParams params = privKey.getParams();
                keySpec = new KCDSAPrivateKeySpec(privKey.getX(), privKey
                        .getY(), params.getP(), params.getQ(), params.getG());
            } else if (pkcs8SpecClass.isAssignableFrom(keySpecCls)) {
                // The PKCS#8 form wraps the private key's own encoding.
                keySpec = new PKCS8EncodedKeySpec(key.getEncoded());
            } else {
                throw new InvalidKeySpecException(
                        "Inappropriate key specification");
            }
        } else {
            // Keys of any other type are rejected.
            throw new InvalidKeySpecException("Inappropriate key specification");
        }
        return keySpec;
    }

    /**
     * translate the Key
     *
     * @param key
     * @return Key
     * @throws InvalidKeyException
     */
    protected Key _engineTranslateKey(Key key) throws InvalidKeyException {

        try {

            if (key instanceof KCDSAPublicKey) {
                // The provider's own implementation needs no conversion.
                if (key instanceof KCDSAPublicKeyImpl) {
                    return key;
                } else {
                    // The cast holds because passing publicKeySpecClass makes _engineGetKeySpec
                    // build a KCDSAPublicKeySpec.
                    KCDSAPublicKeySpec keySpec = (KCDSAPublicKeySpec) _engineGetKeySpec(
                            key, publicKeySpecClass);
                    return _engineGeneratePublic(keySpec);
                }
            } else if (key instanceof KCDSAPrivateKey) {
                if (key instanceof KCDSAPrivateKeyImpl) {
                    return key;
                } else {
                    KCDSAPrivateKeySpec keySpec = (KCDSAPrivateKeySpec) _engineGetKeySpec(
                            key, privateKeySpecClass);
                    return _engineGeneratePrivate(keySpec);
                }
            } else {
                throw new InvalidKeyException("Wrong algorithm type");
            }

        } catch (InvalidKeySpecException ex) {
            // Spec errors from the round trip are reported as InvalidKeyException.
            throw new InvalidKeyException("Cannot translate key: " + ex.getMessage());
        }
    }


    /*
    * Loads a class by name
    */
    private static Class loadClass(String name) {
        try {
            // Uses the class loader of this class through Class.forName.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
