/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class NameConstraintsViolationException extends PathValidateException {

	public NameConstraintsViolationException(String msg) {
		super(msg);
	}
}
