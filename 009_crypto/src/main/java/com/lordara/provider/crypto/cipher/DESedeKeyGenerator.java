package com.lordara.provider.crypto.cipher;

import java.security.InvalidParameterException;

import javax.crypto.SecretKey;

/**
 * Generates Triple DES keys of 168 (default, three keys) or 112 bits (two keys).
 */
public class DESedeKeyGenerator extends AriaKeyGenerator {
    public DESedeKeyGenerator() {
        len = 24;
    }

    protected int keyLength(int keysize) {
        if (keysize != 112 && keysize != 168)
            throw new InvalidParameterException("Key size must be 112 or 168 bits");
        return (keysize == 112) ? 16 : 24;
    }

    protected SecretKey newKey(byte[] rawKey) {
        return new DESedeKey(rawKey);
    }
}
