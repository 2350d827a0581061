/*
 * Adapts the JDK KeyFactory service interface. Building public or private keys from specs, turning
 * keys back into specs and translating foreign keys each run the KSX module check first, then call
 * the abstract underscore method that a subclass implements.
 */
package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>java.security.KeyFactory</code> class.
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart.
 */

public abstract class KeyFactorySpi extends java.security.KeyFactorySpi {

    protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException {
        // Because the check runs first, a failing check keeps the key spec from ever reaching the
        // subclass.
        SelfTest.checkKSXRunnable();
        return _engineGeneratePublic(keySpec);
    }

    abstract protected PublicKey _engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException;

    protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGeneratePrivate(keySpec);
    }

    abstract protected PrivateKey _engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException;

    /**
     * The requested spec class is passed on as a raw Class; the subclass decides which classes it
     * supports.
     */
    protected KeySpec engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return _engineGetKeySpec(key, keySpec);
    }

    abstract protected KeySpec _engineGetKeySpec(Key key, Class keySpec)
            throws InvalidKeySpecException;

    /**
     * Translation is checked the same way; an InvalidKeyException from the subclass passes through
     * unchanged.
     */
    protected Key engineTranslateKey(Key key) throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        return _engineTranslateKey(key);
    }

    abstract protected Key _engineTranslateKey(Key key)
            throws InvalidKeyException;
}
