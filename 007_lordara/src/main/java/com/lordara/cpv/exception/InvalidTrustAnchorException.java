/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class InvalidTrustAnchorException extends PathValidateException {

	public InvalidTrustAnchorException(String msg) {
		super(msg);
	}
}
