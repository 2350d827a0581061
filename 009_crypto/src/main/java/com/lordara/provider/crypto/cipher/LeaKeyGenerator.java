package com.lordara.provider.crypto.cipher;

import javax.crypto.SecretKey;

/**
 * Generates LEA keys of 128 (default), 192 or 256 bits.
 */
public class LeaKeyGenerator extends AriaKeyGenerator {
    protected SecretKey newKey(byte[] rawKey) {
        return new com.lordara.cryptox.spec.SecretKeySpec(rawKey, "LEA");
    }
}
