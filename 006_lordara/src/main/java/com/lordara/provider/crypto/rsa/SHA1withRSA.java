package com.lordara.provider.crypto.rsa;

/**
 * SHA1withRSA: PKCS#1 v1.5 signature over a SHA1 DigestInfo.
 */
public class SHA1withRSA extends RSASignature {
    public SHA1withRSA() {
        super("SHA1", "1.3.14.3.2.26");
    }
}
