package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>SecretKeyFactory</code> class. It is a
 * <code>javax.crypto.SecretKeyFactorySpi</code>; the cryptox
 * <code>SecretKeyFactory</code> calls the <code>X</code> methods, which
 * take and return cryptox keys.
 * <p> A factory implements either form of <code>engineGetKeySpec</code> and
 * of the key translation; the default of each form calls the other one.
 *
 * @see SecretKeyFactory
 */

public abstract class SecretKeyFactorySpi extends
        javax.crypto.SecretKeyFactorySpi {

    /**
     * Generates a cryptox <code>SecretKey</code> from the key specification.
     */
    abstract protected SecretKey engineGenerateSecretX(KeySpec keySpec)
            throws InvalidKeySpecException;

    protected KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        SelfTest.checkKSXRunnable();
        return engineGetKeySpec((javax.crypto.SecretKey) key, keySpec);
    }

    protected KeySpec engineGetKeySpec(javax.crypto.SecretKey key,
            Class keySpec) throws InvalidKeySpecException {
        if (key instanceof SecretKey)
            return engineGetKeySpec((SecretKey) key, keySpec);
        throw new InvalidKeySpecException("not a cryptox SecretKey");
    }

    protected javax.crypto.SecretKey engineTranslateKey(
            javax.crypto.SecretKey key) throws InvalidKeyException {
        if (key instanceof SecretKey)
            return engineTranslateKeyX((SecretKey) key);
        throw new InvalidKeyException("not a cryptox SecretKey");
    }

    protected SecretKey engineTranslateKeyX(SecretKey key)
            throws InvalidKeyException {
        SelfTest.checkKSXRunnable();
        javax.crypto.SecretKey k = engineTranslateKey(
                (javax.crypto.SecretKey) key);
        if (k instanceof SecretKey)
            return (SecretKey) k;
        throw new InvalidKeyException("not a cryptox SecretKey");
    }
}
