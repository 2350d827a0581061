package com.lordara.license.crypto;

/**
 * RSACipher 에 넘길 수 있는 키(RSAPublicKey, RSAPrivateKey)의 표지 인터페이스입니다.
 */
public interface Key {
}
