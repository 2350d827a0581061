/*
 * ECDSA signatures whose digest name, SHA1, is passed to ECDSA.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SHA1withECDSA extends ECDSA {
    public SHA1withECDSA() throws NoSuchAlgorithmException {
        super("SHA1");
    }
}
