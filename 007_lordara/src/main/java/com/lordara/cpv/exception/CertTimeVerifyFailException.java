/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class CertTimeVerifyFailException extends PathValidateException {

	public CertTimeVerifyFailException(String msg) {
		super(msg);
	}
}
