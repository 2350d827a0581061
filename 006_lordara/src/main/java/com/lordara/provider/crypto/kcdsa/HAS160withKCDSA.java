/*
 * Fixes the KCDSA superclass to digest name "HAS160"; construction may throw
 * NoSuchAlgorithmException.
 */
package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

public class HAS160withKCDSA extends KCDSA {
    public HAS160withKCDSA() throws NoSuchAlgorithmException {
        super("HAS160");
    }
}
