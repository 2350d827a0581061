/*
 * Fixes the KCDSA superclass to digest name "SHA1"; construction may throw
 * NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

public class SHA1withKCDSA extends KCDSA {
    public SHA1withKCDSA() throws NoSuchAlgorithmException {
        super("SHA1");
    }
}
