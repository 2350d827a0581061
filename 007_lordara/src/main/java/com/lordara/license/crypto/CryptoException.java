package com.lordara.license.crypto;

/**
 * 암호 연산 또는 키 해석 중 오류가 발생했을 때 던지는 예외입니다.
 */
public class CryptoException extends Exception {
	public CryptoException(String msg) {
		super(msg);
	}
}
