/*
 * ECDSA signatures whose digest name, SHA224, is passed to ECDSA's constructor.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SHA224withECDSA extends ECDSA {
    public SHA224withECDSA() throws NoSuchAlgorithmException {
        super("SHA224");
    }
}
