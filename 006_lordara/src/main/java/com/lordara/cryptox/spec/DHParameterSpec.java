/*
 * Cryptox subclass of the JDK DH parameter spec, built from p, g and l, or from the same three
 * values of a JDK spec.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

/**
 * The cryptox form of <code>javax.crypto.spec.DHParameterSpec</code>.
 */

public class DHParameterSpec extends javax.crypto.spec.DHParameterSpec {

    public DHParameterSpec(BigInteger p, BigInteger g, int l) {
        super(p, g, l);
    }

    public DHParameterSpec(javax.crypto.spec.DHParameterSpec spec) {
        super(spec.getP(), spec.getG(), spec.getL());
    }
}
