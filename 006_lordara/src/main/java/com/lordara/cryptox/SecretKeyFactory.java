package com.lordara.cryptox;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/** 
 * Secret-key factories operate only on secret (symmetric) keys.
 *
 * @see SecretKey
 */

public class SecretKeyFactory {

    /**
     * All key operations go to this spi, which is set once in the constructor.
     */
    private SecretKeyFactorySpi secretKeyFactorySpi;

    private String algorithm;

    private Provider provider;

    /**
     * Constructor
     * @param secretKeyFactorySpi a secretKeyFactorySPI object.
     * @param provider the provider of the implementation.
     * @param algorithm The name of the algorithm used.
     */
    protected SecretKeyFactory(SecretKeyFactorySpi secretKeyFactorySpi,
            Provider provider, String algorithm) {
        this.secretKeyFactorySpi = secretKeyFactorySpi;
        this.algorithm = algorithm;
        this.provider = provider;
    }

    /**
     * Returns a SecretKeyFactory object that converts secret keys of the 
     * specified algorithm.
     * 
     * @param algorithm
     *            the name of the requested secret-key algorithm.
     * @return the new SecretKeyFactory object.
     * 
     * @exception NoSuchAlgorithmException
     *                if no Provider supports a SecretKeyFactorySpi
     *                implementation for the specified algorithm.
     */
    public final static SecretKeyFactory getInstance(String algorithm)
            throws NoSuchAlgorithmException {
        // Providers are tried in the order Security returns them, and the first one that yields an
        // implementation wins.
        Provider[] providers = Security.getProviders();
        SecretKeyFactorySpi spi = null;
        for (int i = 0; i < providers.length; i++) {
            try {
                // Any exception moves on to the next provider, including a ClassCastException when
                // the object found is not this package's SecretKeyFactorySpi.
                spi = (SecretKeyFactorySpi) LordaraProvider.getImplementation(
                        algorithm, "SecretKeyFactory", providers[i]);
                return new SecretKeyFactory(spi, providers[i], algorithm);

            } catch (Exception e) {
                continue;
            }
        }
        // Reached only when no provider succeeded, which includes an empty provider list.
        throw new NoSuchAlgorithmException("No Such SecretKeyFactory algorithm: "
                + algorithm);
    }

    /**
     * Returns a SecretKeyFactory object that converts secret keys of the
     * specified algorithm.
     * 
     * @param algorithm
     *            the name of the requested secret-key algorithm.
     * @param provider
     *            the name of the provider.
     * @return the new SecretKeyFactory object.
     * 
     * @exception NoSuchAlgorithmException
     *                if a SecretKeyFactorySpi implementation for the specified
     *                algorithm is not available from the specified provider.
     * @exception NoSuchProviderException
     *                if the specified provider has not been configured.
     */
    public final static SecretKeyFactory getInstance(String algorithm,
            String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        Provider prov = LordaraProvider.checkProviderObject();
        if (prov == null) {
            throw new NoSuchProviderException("No Such Provider");
        }

        try {
            // Every failure, including a failed cast, becomes a NoSuchAlgorithmException that
            // names only the algorithm, without the original exception.
            SecretKeyFactorySpi spi = (SecretKeyFactorySpi) LordaraProvider.getImplementation(
                    algorithm, "SecretKeyFactory", prov);
            return new SecretKeyFactory(spi, prov, algorithm);

        } catch (Exception e) {

            throw new NoSuchAlgorithmException("No Such SecretKeyFactory algorithm: "
                    + algorithm);
        }
    }

    /**
     * Returns the provider of this <code>SecretKeyFactory</code> object.
     * 
     * @return the provider of this <code>SecretKeyFactory</code> object.
     */
    public final Provider getProvider() {
        return provider;
    }

    /**
     * Returns the algorithm name of this <code>SecretKeyFactory</code> object.
     * 
     * @return the algorithm name of this <code>SecretKeyFactory</code> object.
     */
    public final String getAlgorithm() {
        return algorithm;
    }

    /**
     * Generates a <code>SecretKey</code> object from the provided 
     * key specification (key material).
     * 
     * @param keySpec
     *            the specification (key material) of the secret key.
     * 
     * @return the secret key.
     * 
     * @exception InvalidKeySpecException
     *                if the given key specification is inappropriate for this
     *                secret-key factory to produce a secret key.
     */
    public final SecretKey generateSecret(KeySpec keySpec)
            throws InvalidKeySpecException {
        // This passes straight to engineGenerateSecretX; no self-test check is made in this class.
        return secretKeyFactorySpi.engineGenerateSecretX(keySpec);
    }

    /**
     * Returns a specification (key material) of the given key object.
     * 
     * @param key
     *            the key.
     * @param keySpec
     *            the class type of the requested key specification in which
     *            the key material is to be returned.
     * 
     * @return the specification (key material) of the given key object.
     * 
     * @exception InvalidKeySpecException
     *                if the requested key specification is inappropriate for the
     *                given key.
     */
    public final KeySpec getKeySpec(SecretKey key, Class keySpec)
            throws InvalidKeySpecException {
        // keySpec is the requested spec class, and the spi decides whether it can produce it.
        return secretKeyFactorySpi.engineGetKeySpec(key, keySpec);
    }

    /**
     * Translates a key object, whose provider may be unknown or potentially
     * untrusted.
     * 
     * @param key
     *            a key object to translate.
     * 
     * @return the translated key.
     * 
     * @exception InvalidKeyException
     *                if the given key could not be translated.
     */
    public final SecretKey translateKey(SecretKey key)
            throws InvalidKeyException {
        // This passes straight to engineTranslateKeyX; any failure comes back as
        // InvalidKeyException.
        return secretKeyFactorySpi.engineTranslateKeyX(key);
    }

}
