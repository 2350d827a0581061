/*
 * PathValidateException subtype that only passes its message to the parent.
 */
package com.lordara.cpv.exception;

public class IssuerNotMatchedException extends PathValidateException {

	public IssuerNotMatchedException(String msg) {
		super(msg);
	}
}
