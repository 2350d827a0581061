package com.lordara.provider.crypto.rsa;

/**
 * SHA256withRSA: PKCS#1 v1.5 signature over a SHA256 DigestInfo.
 */
public class SHA256withRSA extends RSASignature {
    public SHA256withRSA() {
        super("SHA256", "2.16.840.1.101.3.4.2.1");
    }
}
