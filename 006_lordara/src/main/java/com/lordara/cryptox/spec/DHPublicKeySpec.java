/*
 * Cryptox subclass of the JDK DH public key spec, holding y with p and g, given directly or copied
 * from a JDK spec.
 */
package com.lordara.cryptox.spec;

import java.math.BigInteger;

/**
 * The cryptox form of <code>javax.crypto.spec.DHPublicKeySpec</code>.
 */

public class DHPublicKeySpec extends javax.crypto.spec.DHPublicKeySpec {

    public DHPublicKeySpec(BigInteger y, BigInteger p, BigInteger g) {
        super(y, p, g);
    }

    public DHPublicKeySpec(javax.crypto.spec.DHPublicKeySpec spec) {
        super(spec.getY(), spec.getP(), spec.getG());
    }
}
