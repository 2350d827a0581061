package com.lordara.provider.crypto.rsa;

/**
 * KeyPairGenerator for RSASSA-PSS: its keys are RSA keys.
 */
public class RSAPSSKeyPairGenerator extends RSAKeyPairGenerator {
}
