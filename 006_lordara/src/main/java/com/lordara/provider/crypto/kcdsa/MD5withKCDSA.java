package com.lordara.provider.crypto.kcdsa;

import java.security.NoSuchAlgorithmException;

/**
 * MD5withKCDSA: KCDSA has no MD5 branch, so this constructor fails with
 * "MD5 is not supported".
 */
public class MD5withKCDSA extends KCDSA {
    public MD5withKCDSA() throws NoSuchAlgorithmException {
        super("MD5");
    }
}
