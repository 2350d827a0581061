/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class PublicKeyInfoFailException extends PathValidateException {

	public PublicKeyInfoFailException(String msg) {
		super(msg);
	}
}
