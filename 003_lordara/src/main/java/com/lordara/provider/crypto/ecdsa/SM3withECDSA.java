/*
 * ECDSA signatures whose digest name, SM3, is passed to ECDSA.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SM3withECDSA extends ECDSA {
    public SM3withECDSA() throws NoSuchAlgorithmException {
        super("SM3");
    }
}
