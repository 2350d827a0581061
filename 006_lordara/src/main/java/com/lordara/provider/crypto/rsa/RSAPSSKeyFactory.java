package com.lordara.provider.crypto.rsa;

/**
 * KeyFactory for RSASSA-PSS: its keys are RSA keys.
 */
public class RSAPSSKeyFactory extends RSAKeyFactory {
}
