/*
 * Checked exception for path validation that can wrap another exception, exposed through
 * getCauseException.
 */
package com.lordara.cpv.exception;

public class PathValidateException extends Exception {
	protected Exception causeException;

	public PathValidateException() {
		super();
	}

	public PathValidateException(String msg) {
		super(msg);
	}

	public PathValidateException(Exception e) {
		// Copies only the message; e must be non-null, and getCause stays unset.
		super(e.getMessage());
		causeException = e;
	}

	public Exception getCauseException() {
		return causeException;
	}
}
