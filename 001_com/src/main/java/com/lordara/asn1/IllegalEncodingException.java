/*
 * Checked exception for illegal encodings, outside the ASN1Exception hierarchy, with an optional
 * message.
 */
package com.lordara.asn1;

public class IllegalEncodingException extends java.lang.Exception {
    public IllegalEncodingException() {
        super();
    }
    
    public IllegalEncodingException(String msg) {
        super(msg);
    }
}
