/*
 * Checked exception whose message is its class name, plus an optional caller-supplied comment.
 */
package com.lordara.core.e2e;

public class IssueSeedNullPointException extends Exception {

	public IssueSeedNullPointException() {

		super("IssueSeedNullPointException");

	}

	public IssueSeedNullPointException( String comment) {

		super("IssueSeedNullPointException: " + comment);

	}
	
	

}
