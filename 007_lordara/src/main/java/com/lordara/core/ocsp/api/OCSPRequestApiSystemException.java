/*
 * Checked exception that stores only a message string, with no cause.
 */
package com.lordara.core.ocsp.api;

public class OCSPRequestApiSystemException extends Exception{

	public OCSPRequestApiSystemException(String message){
		super(message);
	}
}
