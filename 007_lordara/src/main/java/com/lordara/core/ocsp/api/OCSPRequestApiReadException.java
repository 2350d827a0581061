/*
 * Checked exception built with or without a message, carrying no cause.
 */
package com.lordara.core.ocsp.api;

public class OCSPRequestApiReadException extends Exception{

	public OCSPRequestApiReadException(){
		super();
	}

	public OCSPRequestApiReadException(String message){
		super(message);
	}
}
