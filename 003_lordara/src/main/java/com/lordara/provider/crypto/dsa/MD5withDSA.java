/*
 * DSA signatures whose digest name, MD5, is passed to DSA's constructor.
 */
package com.lordara.provider.crypto.dsa;

import java.security.NoSuchAlgorithmException;

public class MD5withDSA extends DSA {
    public MD5withDSA() throws NoSuchAlgorithmException {
        super("MD5");
    }
}
