package com.lordara.license.crypto.asn1;

import java.io.IOException;

/**
 * Base64 데이터가 올바르지 않을 때 던지는 예외입니다.
 */
public class Base64Exception extends IOException {
	public Base64Exception(String msg) {
		super(msg);
	}
}
