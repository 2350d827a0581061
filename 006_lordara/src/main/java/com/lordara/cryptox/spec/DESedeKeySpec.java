/*
 * Cryptox subclass of the JDK DESede key spec, built from raw key bytes or from a JDK spec's key;
 * the JDK constructor rejects keys under 24 bytes.
 */
package com.lordara.cryptox.spec;

import java.security.InvalidKeyException;

/**
 * The cryptox form of <code>javax.crypto.spec.DESedeKeySpec</code>.
 */

public class DESedeKeySpec extends javax.crypto.spec.DESedeKeySpec {

    public DESedeKeySpec(byte[] key) throws InvalidKeyException {
        super(key);
    }

    public DESedeKeySpec(javax.crypto.spec.DESedeKeySpec spec)
            throws InvalidKeyException {
        super(spec.getKey());
    }
}
