/*
 * Fixes the KCDSA superclass to digest name "SHA256"; construction may throw
 * NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

public class SHA256withKCDSA extends KCDSA {
    public SHA256withKCDSA() throws NoSuchAlgorithmException {
        super("SHA256");
    }
}
