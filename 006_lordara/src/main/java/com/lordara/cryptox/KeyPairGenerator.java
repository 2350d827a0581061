package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The base of the provider's key pair generators.
 * <p> Every method runs the KSX self-test check before delegating to its
 * <code>_</code> counterpart. Without a source of randomness the generator
 * gets <code>null</code> and uses the provider's own random generator (the
 * JDK's default one is not a KSX random).
 */

public abstract class KeyPairGenerator extends java.security.KeyPairGenerator {

    protected KeyPairGenerator(String algorithm) {
        super(algorithm);
    }

    public void initialize(int keysize) {
        initialize(keysize, null);
    }

    public void initialize(int keysize, SecureRandom random) {
        SelfTest.checkKSXRunnable();
        _initialize(keysize, random);
    }

    abstract protected void _initialize(int keysize, SecureRandom random);

    public void initialize(AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException {
        initialize(params, null);
    }

    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        SelfTest.checkKSXRunnable();
        _initialize(params, random);
    }

    abstract protected void _initialize(AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException;

    public KeyPair generateKeyPair() {
        SelfTest.checkKSXRunnable();
        return _generateKeyPair();
    }

    abstract protected KeyPair _generateKeyPair();
}
