/*
 * Cryptox subclass of the JDK IV spec; the copy constructor rebuilds it from the source spec's IV
 * bytes.
 */
package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.IvParameterSpec</code>.
 */

public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec {

    public IvParameterSpec(byte[] iv) {
        super(iv);
    }

    public IvParameterSpec(javax.crypto.spec.IvParameterSpec spec) {
        super(spec.getIV());
    }
}
