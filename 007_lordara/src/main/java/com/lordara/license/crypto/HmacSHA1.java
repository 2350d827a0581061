/*
 * Wraps a JDK Mac for HMAC-SHA1: engineInit must run first because it creates and keys the Mac,
 * then engineUpdate feeds data and engineDoFinal returns the 20-byte tag.
 */
package com.lordara.license.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 (RFC 2104). HOTP 에서 사용합니다. 연산은 JDK 의 "HmacSHA1" 이 수행합니다.
 */
public class HmacSHA1 {
	private Mac mac;

	public void engineInit(byte[] key) {
		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
		} catch (GeneralSecurityException e) {
			// A missing algorithm or a rejected key becomes an unchecked exception, so callers
			// declare nothing.
			throw new RuntimeException("HmacSHA1 초기화 오류: " + e.toString());
		}
	}

	public void engineUpdate(byte[] input, int offset, int len) {
		mac.update(input, offset, len);
	}

	public byte[] engineDoFinal() {
		return mac.doFinal();
	}
}
