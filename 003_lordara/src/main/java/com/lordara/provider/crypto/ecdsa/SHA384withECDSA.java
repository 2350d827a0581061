/*
 * ECDSA signatures whose digest name, SHA384, is passed to ECDSA's constructor.
 */
package com.lordara.provider.crypto.ecdsa;

import java.security.NoSuchAlgorithmException;

public class SHA384withECDSA extends ECDSA {
    public SHA384withECDSA() throws NoSuchAlgorithmException {
        super("SHA384");
    }
}
