package com.lordara.asn1;

/**
 * Thrown when ASN1 data encoding violates the specification.
 * This exception isn't a subclass of ASN1Exception. 
 */
public class IllegalEncodingException extends Exception {
	/**
	 * As a checked Exception, it must be declared or caught separately from ASN1Exception.
	 */
	public IllegalEncodingException() {
		super();
	}

	public IllegalEncodingException(String message) {
		super(message);
	}	
}
