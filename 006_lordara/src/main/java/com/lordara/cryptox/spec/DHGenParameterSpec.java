/*
 * Cryptox subclass of the JDK DH generation spec, copying prime size and exponent size from a JDK
 * spec.
 */
package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.DHGenParameterSpec</code>.
 */

public class DHGenParameterSpec extends javax.crypto.spec.DHGenParameterSpec {

    public DHGenParameterSpec(javax.crypto.spec.DHGenParameterSpec spec) {
        super(spec.getPrimeSize(), spec.getExponentSize());
    }
}
