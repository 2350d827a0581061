/*
 * Generates random Rijndael keys whose byte length is set by engineInit and defaults to 16 bytes.
 * It uses the supplied SecureRandom, or a new one when none was given.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class RijndaelKeyGenerator extends KeyGeneratorSpi
{
    SecureRandom rand;
    private int len = 16;

    public RijndaelKeyGenerator()
    {
    }

    protected SecretKey engineGenerateKey()
    {
        if (rand == null)
            rand = new SecureRandom();
        byte[] rk = new byte[len];
        Rijndael r = null;
        rand.nextBytes(rk);
        return new RijndaelKey(rk);
    }

    protected void engineInit(int keysize, SecureRandom rand)
    {
        this.rand = rand;
        // Key size is in bits and uses integer division, so 256 gives 32 bytes and 192 gives 24.
        this.len = keysize / 8;
    }

    protected void engineInit(SecureRandom rand)
    {
        this.rand = rand;
        // This resets the length to 16 even after an earlier keysize init.
        this.len = 16; // default
    }

    protected void engineInit(AlgorithmParameterSpec spec,
            SecureRandom random)
    throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException(
                "Not Support AlgotithmParameterSpec yet");
    }
}
