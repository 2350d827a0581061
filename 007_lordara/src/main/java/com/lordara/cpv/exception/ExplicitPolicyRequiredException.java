/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class ExplicitPolicyRequiredException extends PathValidateException {

	public ExplicitPolicyRequiredException(String msg) {
		super(msg);
	}
}
