package com.lordara.provider.crypto.rsa;

/**
 * MD5withRSA: PKCS#1 v1.5 signature over a MD5 DigestInfo.
 */
public class MD5withRSA extends RSASignature {
    public MD5withRSA() {
        super("MD5", "1.2.840.113549.2.5");
    }
}
