/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class KeyUsageViolateException extends PathValidateException {

	public KeyUsageViolateException(String msg) {
		super(msg);
	}
}
