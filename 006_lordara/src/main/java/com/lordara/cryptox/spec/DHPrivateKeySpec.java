/*
 * Cryptox subclass of the JDK DH private key spec, holding x with p and g, given directly or
 * copied from a JDK spec.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

/**
 * The cryptox form of <code>javax.crypto.spec.DHPrivateKeySpec</code>.
 */

public class DHPrivateKeySpec extends javax.crypto.spec.DHPrivateKeySpec {

    public DHPrivateKeySpec(BigInteger x, BigInteger p, BigInteger g) {
        super(x, p, g);
    }

    public DHPrivateKeySpec(javax.crypto.spec.DHPrivateKeySpec spec) {
        super(spec.getX(), spec.getP(), spec.getG());
    }
}
