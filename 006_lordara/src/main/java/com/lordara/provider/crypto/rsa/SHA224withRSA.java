package com.lordara.provider.crypto.rsa;

/**
 * SHA224withRSA: PKCS#1 v1.5 signature over a SHA224 DigestInfo.
 */
public class SHA224withRSA extends RSASignature {
    public SHA224withRSA() {
        super("SHA224", "2.16.840.1.101.3.4.2.4");
    }
}
