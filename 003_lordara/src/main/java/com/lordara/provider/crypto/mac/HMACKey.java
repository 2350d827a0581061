/*
 * Holds its own copy of raw key bytes as an HMAC secret key for both the cryptox and javax.crypto
 * key interfaces. zeroize overwrites that copy.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.SecretKey;
import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

public class HMACKey implements SecretKey, Zeroizable,
        javax.crypto.SecretKey {
    private byte[] keyBytes;

    /**
     * @throws RuntimeException
     */
    public HMACKey(byte[] keyBytes) {
        this.keyBytes = (byte[]) keyBytes.clone(); // RuntimeException
    }

    public byte[] getEncoded() {
        // Returns the held array itself, not a copy, so a later zeroize also clears what callers
        // got from here.
        return keyBytes;
    }

    public String getAlgorithm() {
        return "HMAC";
    }

    public String getFormat() {
        return "RAW";
    }

    public void zeroize() {
        Arrays.fill(keyBytes, (byte) 0);
    }
}
