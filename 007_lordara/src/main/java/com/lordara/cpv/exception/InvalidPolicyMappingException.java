/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class InvalidPolicyMappingException extends PathValidateException {

	public InvalidPolicyMappingException(String msg) {
		super(msg);
	}
}
