package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.SecretKeySpec</code>; it is a
 * cryptox <code>SecretKey</code> too.
 */

public class SecretKeySpec extends javax.crypto.spec.SecretKeySpec implements
        com.lordara.cryptox.SecretKey {

    public SecretKeySpec(byte[] key, String algorithm) {
        super(key, algorithm);
    }

    public SecretKeySpec(javax.crypto.spec.SecretKeySpec spec) {
        super(spec.getEncoded(), spec.getAlgorithm());
    }
}
