/*
 * DSA signatures whose digest name, SHA1, is passed to DSA's constructor.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;

public class SHA1withDSA extends DSA {
    public SHA1withDSA() throws NoSuchAlgorithmException {
        super("SHA1");
    }
}
