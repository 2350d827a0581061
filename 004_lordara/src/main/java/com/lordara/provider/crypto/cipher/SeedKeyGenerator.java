/*
 * Generates random 16-byte SEED keys. It uses the SecureRandom from the last engineInit, or
 * creates a new one on first use when none was supplied.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class SeedKeyGenerator extends KeyGeneratorSpi
{
    SecureRandom rand;

    public SeedKeyGenerator()
    {
    }

    protected SecretKey engineGenerateKey()
    {
        if (rand == null)
            rand = new SecureRandom();
        byte[] rk = new byte[16];
        Seed r = null;
        rand.nextBytes(rk);
        return new SeedKey(rk);
    }

    /**
     * The requested key size is ignored, so keys are always 16 bytes; a null rand passed here is
     * replaced when a key is generated.
     */
    protected void engineInit(int keysize, SecureRandom rand)
    {
        this.rand = rand;
    }

    protected void engineInit(SecureRandom rand)
    {
        this.rand = rand;
    }

    protected void engineInit(AlgorithmParameterSpec spec,
            SecureRandom random)
    throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException(
                "Not Support AlgotithmParameterSpec");
    }
}
