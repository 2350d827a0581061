package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * This class defines the Service Provider Interface (<b>SPI</b>) for the
 * <code>KeyGenerator</code> class.
 * <p> Every engine method runs the KSX self-test check before delegating
 * to its <code>_engine</code> counterpart.
 *
 * @see KeyGenerator
 */

public abstract class KeyGeneratorSpi extends javax.crypto.KeyGeneratorSpi {

    protected void engineInit(SecureRandom random) {
        SelfTest.checkKSXRunnable();
        _engineInit(random);
    }

    abstract protected void _engineInit(SecureRandom random);

    protected void engineInit(AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException {
        SelfTest.checkKSXRunnable();
        _engineInit(params, random);
    }

    abstract protected void _engineInit(AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException;

    protected void engineInit(int keysize, SecureRandom random) {
        SelfTest.checkKSXRunnable();
        _engineInit(keysize, random);
    }

    abstract protected void _engineInit(int keysize, SecureRandom random);

    protected SecretKey engineGenerateKey() {
        SelfTest.checkKSXRunnable();
        return _engineGenerateKey();
    }

    abstract protected SecretKey _engineGenerateKey();
}
