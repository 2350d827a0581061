/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class NotCACertificateException extends PathValidateException {

	public NotCACertificateException(String msg) {
		super(msg);
	}
}
