/*
 * Produces 16-byte SEED keys from a SecureRandom. Both init methods that take a random only store
 * it, and the key size argument plays no part. Init with a parameter spec always throws. When no
 * random was stored, generation fetches the provider's HASHDRBGSHA256 generator. Otherwise the
 * stored random is first passed to LordaraProvider.checkKSXRandom.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class SeedKeyGenerator extends com.lordara.cryptox.KeyGeneratorSpi {
    /**
     * Set by init, or lazily on the first generation, and reused for every later key.
     */
    SecureRandom rand;

    protected void _engineInit(AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException(
                "Not Support AlgotithmParameterSpec");
    }

    protected void _engineInit(SecureRandom random) {
        rand = random;
    }

    protected void _engineInit(int keysize, SecureRandom random) {
        rand = random;
    }

    protected SecretKey _engineGenerateKey() {
        if (rand == null) {
            // default random
        	try {
        		// Failure to obtain the generator is wrapped in an unchecked RuntimeException,
        		// because key generation declares no checked exceptions.
        		rand = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
        	} catch (Exception e) {
        		throw new RuntimeException("[A] HASHDRBGSHA256를 사용할 수 없습니다.", e);
        	}
        } else {
        	LordaraProvider.checkKSXRandom(rand);
        }

        // Every key is 16 bytes (128 bits), whatever key size was passed to init.
        byte[] res = new byte[16];
        SeedKey key = null;
        rand.nextBytes(res);
        key = new SeedKey(res);
        return key;

    }

}
