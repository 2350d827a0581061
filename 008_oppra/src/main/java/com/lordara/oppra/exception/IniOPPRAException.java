package com.lordara.oppra.exception;

/**
 * <p>Title: IniOPPRA</p>
 * <p>Description: OPPRA 패키지에서 사용되어지는 exception</p>
 */

public class IniOPPRAException extends Exception {
	/**
	 * Checked base class of every OPPRA exception in this package.
	 */
	private static final long serialVersionUID = 1L;

	public IniOPPRAException() {
		super();
	}

	public IniOPPRAException(String msg) {
		super(msg);
	}
}
