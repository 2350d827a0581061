/*
 * ECDSA signatures whose digest name, SHA256, is passed to ECDSA's constructor.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SHA256withECDSA extends ECDSA {
    public SHA256withECDSA() throws NoSuchAlgorithmException {
        super("SHA256");
    }
}
