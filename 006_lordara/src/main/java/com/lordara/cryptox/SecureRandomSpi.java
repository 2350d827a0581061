package com.lordara.cryptox;

import com.lordara.provider.crypto.SelfTest;

/** 
 * This class defines the Service Provider Interface (<b>SPI</b>) for the 
 * <code>SecureRandom</code> class. All the abstract methods in this class 
 * must be implemented by each cryptographic service provider who wishes 
 * to supply a random number generator algorithm.
 *
 * @see java.security.SecureRandom
 */

public abstract class SecureRandomSpi extends java.security.SecureRandomSpi {

    /**
     * Generates a user-specified number of random bytes.
     *
     * @param numBytes the number of pseudo-random bytes to generate.
     *
     * @return the generated random bytes.
     */
    protected byte[] engineGenerateSeed(int numBytes) {
        // Checked before any seed bytes are produced, so a failed check yields no seed.
        SelfTest.checkKSXRunnable();
        return _engineGenerateSeed(numBytes);
    }
    
    abstract protected byte[] _engineGenerateSeed(int numBytes);

    /**
     * Generates a random number.
     *
     * @param bytes the array to be filled in with random bytes.
     */
    protected void engineNextBytes(byte[] bytes) {
        // Checked on every call, so each request for random bytes pays for the check.
        SelfTest.checkKSXRunnable();
        _engineNextBytes(bytes);
    }
    
    abstract protected void _engineNextBytes(byte[] bytes);

    /**
     * Reseeds this random object, using the specified seed.
     *
     * @param seed the seed.
     */
    protected void engineSetSeed(byte[] seed) {
        // Reseeding also needs the check to pass, so no seed is applied once it fails.
        SelfTest.checkKSXRunnable();
        _engineSetSeed(seed);    
    }
    
    abstract protected void _engineSetSeed(byte[] seed);
}
