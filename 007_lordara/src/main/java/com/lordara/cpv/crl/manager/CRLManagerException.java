/*
 * Checked exception for CRL store failures that can wrap another exception, copying its message
 * and returning it from getCauseException.
 */
package com.lordara.cpv.crl.manager;

public class CRLManagerException extends Exception {

	Exception causeException;

	public CRLManagerException() {
		super();
	}

	public CRLManagerException(String s) {
		super(s);
	}

	public CRLManagerException(Exception e) {
		super(e.getMessage());
		causeException = e;
	}

	public Exception getCauseException() {
		return causeException;
	}
}
