/*
 * PathValidateException subtype that takes either a message or a wrapped exception.
 */
package com.lordara.cpv.exception;

public class CertSigVerifyFailException extends PathValidateException {

	public CertSigVerifyFailException(String msg) {
		super(msg);
	}

	public CertSigVerifyFailException(Exception e) {
		super(e);
	}
}
