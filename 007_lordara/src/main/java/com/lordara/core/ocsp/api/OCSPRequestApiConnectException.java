/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.lordara.core.ocsp.api;

public class OCSPRequestApiConnectException extends Exception{

	public OCSPRequestApiConnectException(String message){
		super(message);
	}
}
