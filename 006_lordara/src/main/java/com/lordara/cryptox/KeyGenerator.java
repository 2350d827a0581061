package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

/**
 * This class provides the functionality of a (symmetric) key generator.
 *
 * @see KeyGeneratorSpi
 */

public class KeyGenerator {

    private KeyGeneratorSpi keyGeneratorSpi;

    private Provider provider;

    private String algorithm;

    /**
     * Constructor
     * @param keyGeneratorSpi the delegate.
     * @param provider the provider of the implementation.
     * @param algorithm the name of the algorithm.
     */
    protected KeyGenerator(KeyGeneratorSpi keyGeneratorSpi,
            Provider provider, String algorithm) {
        this.keyGeneratorSpi = keyGeneratorSpi;
        this.provider = provider;
        this.algorithm = algorithm;
    }

    /**
     * Returns a KeyGenerator object for the given algorithm from the given
     * provider.
     *
     * @param algorithm the name of the key algorithm.
     * @param provider the name of the provider.
     * @return the new KeyGenerator object.
     * @exception NoSuchAlgorithmException if the provider has no key
     *                generator for the algorithm.
     * @exception NoSuchProviderException if the provider is not installed.
     */
    public static final KeyGenerator getInstance(String algorithm,
            String provider) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        Provider prov = Security.getProvider(provider);
        if (prov == null)
            throw new NoSuchProviderException(algorithm + " for " + provider);
        KeyGeneratorSpi spi = (KeyGeneratorSpi) LordaraProvider.getImplementation(
                algorithm, "KeyGenerator", prov);
        return new KeyGenerator(spi, prov, algorithm);
    }

    /**
     * Generates a secret key.
     *
     * @return the new key.
     */
    public final javax.crypto.SecretKey generateKey() {
        return keyGeneratorSpi.engineGenerateKey();
    }
}
