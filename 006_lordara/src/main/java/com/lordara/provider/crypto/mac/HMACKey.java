package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Zeroizable;

import java.util.Arrays;

import javax.crypto.SecretKey;

/**
 * HMACKey represents HMAC key. It is just a glue to put raw key bytes.
 */
public class HMACKey implements Zeroizable, SecretKey, com.lordara.cryptox.SecretKey {

    byte[] key;

    /**
     * Creates HMAC key from raw bytes.
     */
    public HMACKey(byte[] rawkey) {
        try {
            // Cloned so that changes to the caller's array do not alter the key. A null array
            // throws NullPointerException.
            this.key = (byte[]) rawkey.clone();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public byte[] getEncoded() {
        // Returns the internal array, not a copy, so zeroize also clears bytes callers already
        // hold.
        return key;
    }

    public String getAlgorithm() {
        return "HMAC";
    }

    public String getFormat() {
        return "RAW";
    }

    /**
     * Zeroizes given HMAC key.
     */
    public void zeroize() {
        Arrays.fill(key, (byte) 0);
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
