/*
 * Keeps ASN.1 INTEGER content as a BigInteger. decode reads the size content bytes as big-endian
 * two's complement, and encode writes toByteArray, the shortest two's-complement form.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class INTEGER extends ASN1 {
	private BigInteger integer;

	protected INTEGER() {
		TYPE = ASN1Type.Integer;
	}

	public INTEGER(int integer) {
		this();
		this.integer = BigInteger.valueOf(integer);
	}

	public INTEGER(BigInteger integer) {
		this();
		this.integer = integer;
	}

	protected void decode(InputStream input, int size) throws IOException {
		byte[] bytes = new byte[size];
		ASN1Util.fillArray(bytes, input);
		// For example, bytes 00 80 give 128 and a lone 80 gives -128, so encoding 128 writes 00 80
		// to keep it positive.
		integer = new BigInteger(bytes);
	}
	
	protected void encode(OutputStream output) throws IOException {
		output.write(integer.toByteArray());
	}

	public Object getValue() {
		return integer;
	}
	
	public void setValue(Object value) {
		this.integer = (BigInteger)value;
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(integer);
        return sb.toString();
    }
}
