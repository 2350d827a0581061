/*
 * Fixes the KCDSA superclass to digest name "SHA224"; construction may throw
 * NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

public class SHA224withKCDSA extends KCDSA {
    public SHA224withKCDSA() throws NoSuchAlgorithmException {
        super("SHA224");
    }
}
