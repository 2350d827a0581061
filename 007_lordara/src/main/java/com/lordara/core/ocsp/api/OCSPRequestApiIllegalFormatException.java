/*
 * Checked exception holding just a message, with no cause attached.
 */
package com.lordara.core.ocsp.api;

public class OCSPRequestApiIllegalFormatException extends Exception{

	public OCSPRequestApiIllegalFormatException(String message){
		super(message);
	}
}
