/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class MaxPathLengthLimitException extends PathValidateException {

	public MaxPathLengthLimitException(String msg) {
		super(msg);
	}
}
