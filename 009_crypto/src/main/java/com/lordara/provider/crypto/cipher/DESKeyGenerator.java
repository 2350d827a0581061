/*
 * Generates 8-byte DES keys: keyLength turns an accepted key size into a byte count, and newKey
 * wraps the generated bytes as a DESKey.
 */
package com.lordara.provider.crypto.cipher;

import java.security.InvalidParameterException;

import javax.crypto.SecretKey;

/**
 * Generates DES keys (8 bytes; the key size is 56 or 64 bits).
 */
public class DESKeyGenerator extends AriaKeyGenerator {
    public DESKeyGenerator() {
        len = 8;
    }

    protected int keyLength(int keysize) {
        // A size of 56 or 64 gives 8 bytes; any other size, such as 128, throws.
        if (keysize != 56 && keysize != 64)
            throw new InvalidParameterException("Key size must be 56 bits");
        return 8;
    }

    protected SecretKey newKey(byte[] rawKey) {
        return new DESKey(rawKey);
    }
}
