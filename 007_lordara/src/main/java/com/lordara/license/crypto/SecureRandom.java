package com.lordara.license.crypto;

/**
 * 라이센스 라이브러리의 난수 발생기입니다. JDK 의 SecureRandom 을 그대로 사용합니다.
 */
public class SecureRandom extends java.security.SecureRandom {
	private static final long serialVersionUID = 1L;

	public SecureRandom() {
		super();
	}
}
