/*
 * Checked exception for CRL failures; the wrapping constructor keeps only the wrapped exception's
 * message.
 */
package com.lordara.cpv.exception;

public class CRLException extends Exception {

	public CRLException(String msg) {
		super(msg);
	}

	public CRLException(Exception e) {
		super(e.getMessage());
	}
}
