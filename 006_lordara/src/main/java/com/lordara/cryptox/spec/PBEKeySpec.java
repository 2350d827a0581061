package com.lordara.cryptox.spec;

/**
 * The cryptox form of <code>javax.crypto.spec.PBEKeySpec</code>: a password.
 * A spec made from a javax one takes its password; the salt and iteration
 * count travel with the PBE parameters.
 */

public class PBEKeySpec extends javax.crypto.spec.PBEKeySpec {

    public PBEKeySpec(char[] password) {
        super(password);
    }

    public PBEKeySpec(javax.crypto.spec.PBEKeySpec spec) {
        super(spec.getPassword());
    }
}
