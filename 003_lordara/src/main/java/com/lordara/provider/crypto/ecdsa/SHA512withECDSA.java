/*
 * ECDSA signatures whose digest name, SHA512, is passed to ECDSA's constructor.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SHA512withECDSA extends ECDSA {
    public SHA512withECDSA() throws NoSuchAlgorithmException {
        super("SHA512");
    }
}
