package com.lordara.license.v15;

/**
 * v1.5 라이센스(LicenseChecker) 검증에서 발생하는 예외이다.
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = 4470519637712880126L;

	public LicenseException(String message) {
		super(message);
	}
}
