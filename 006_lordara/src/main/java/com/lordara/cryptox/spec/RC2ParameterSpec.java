/*
 * Cryptox subclass of the JDK RC2 spec, holding effective key bits and an IV, given directly or
 * read from a JDK spec.
 */
package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.RC2ParameterSpec</code>.
 */

public class RC2ParameterSpec extends javax.crypto.spec.RC2ParameterSpec {

    public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
        super(effectiveKeyBits, iv);
    }

    public RC2ParameterSpec(javax.crypto.spec.RC2ParameterSpec spec) {
        super(spec.getEffectiveKeyBits(), spec.getIV());
    }
}
