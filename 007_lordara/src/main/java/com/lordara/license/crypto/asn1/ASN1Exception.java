package com.lordara.license.crypto.asn1;

/**
 * ASN.1 부호화 또는 복호화 중 오류가 발생했을 때 던지는 예외입니다.
 */
public class ASN1Exception extends Exception {
	/**
	 * Carries only a message; no underlying cause is attached to this exception.
	 */
	public ASN1Exception(String msg) {
		super(msg);
	}
}
