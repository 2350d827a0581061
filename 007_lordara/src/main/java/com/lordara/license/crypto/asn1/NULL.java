/*
 * Represents ASN.1 NULL, which has no content: decode consumes no bytes, encode writes none, and
 * getValue is always null.
 */
package com.lordara.license.crypto.asn1;

import java.io.InputStream;
import java.io.OutputStream;

public class NULL extends ASN1 {
	public NULL() {
		TYPE = ASN1Type.Null;
	}
	
	protected void decode(InputStream input, int size) {
	}
	
	protected void encode(OutputStream output) {
	}
	
	public Object getValue() {
		return null;
	}

	/**
	 * Ignores the argument, since NULL carries no value.
	 */
	public void setValue(Object value) {
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append("null");
        return sb.toString();
    }
}
