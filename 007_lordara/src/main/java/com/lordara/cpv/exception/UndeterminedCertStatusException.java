/*
 * Declared by CertStatusManager.isValid; it can be built with no detail, a message or a wrapped
 * exception.
 */
package com.lordara.cpv.exception;

public class UndeterminedCertStatusException extends PathValidateException {

	public UndeterminedCertStatusException() {
		super();
	}

	public UndeterminedCertStatusException(String msg) {
		super(msg);
	}

	public UndeterminedCertStatusException(Exception e) {
		super(e);
	}
}
