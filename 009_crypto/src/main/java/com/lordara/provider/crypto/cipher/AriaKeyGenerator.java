package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidParameterException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;

/**
 * Generates ARIA keys of 128 (default), 192 or 256 bits, as SeedKeyGenerator
 * does SEED keys: from the provider's HASHDRBGSHA256 unless a Lordara
 * SecureRandom is given.
 * The LEA, DES and DESede generators are this one with other key sizes.
 */
public class AriaKeyGenerator extends SeedKeyGenerator {
    int len = 16;

    protected void _engineInit(int keysize, SecureRandom random) {
        len = keyLength(keysize);
        rand = random;
    }

    /** Returns the key length in bytes for a key size in bits. */
    protected int keyLength(int keysize) {
        if (keysize != 128 && keysize != 192 && keysize != 256)
            throw new InvalidParameterException("Key size must be 128, 192 or 256 bits");
        return keysize / 8;
    }

    protected SecretKey newKey(byte[] rawKey) {
        return new AriaKey(rawKey);
    }

    protected SecretKey _engineGenerateKey() {
        if (rand == null) {
        	try {
        		rand = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
        	} catch (Exception e) {
        		throw new RuntimeException("HASHDRBGSHA256 is not available", e);
        	}
        } else {
        	LordaraProvider.checkKSXRandom(rand);
        }

        byte[] res = new byte[len];
        rand.nextBytes(res);
        return newKey(res);
    }
}
