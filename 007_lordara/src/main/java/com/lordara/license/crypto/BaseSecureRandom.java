package com.lordara.license.crypto;

/**
 * 기본 난수 발생기를 제공합니다.
 */
public final class BaseSecureRandom {
	private BaseSecureRandom() {
	}

	public static SecureRandom getDefault() {
		return new SecureRandom();
	}
}
