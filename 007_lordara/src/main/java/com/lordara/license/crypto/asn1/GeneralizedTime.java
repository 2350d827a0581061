/*
 * Holds an ASN.1 GeneralizedTime value as an undecoded string. decode fills a size-byte array from
 * the input and turns it into a String. encode writes that string's bytes back. Both use the
 * platform default charset, so the text round-trips unchanged.
 */
package com.lordara.license.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralizedTime extends ASN1 {
	private String generalizedTime;
	
	/**
	 * Leaves the value null until decode or setValue fills it.
	 */
	protected GeneralizedTime() {
		TYPE = ASN1Type.GeneralizedTime;
	}
	
	public GeneralizedTime(String generalizedTime) {
		this();
		this.generalizedTime = generalizedTime;
	}

	protected void decode(InputStream input, int size) throws IOException {
		byte[] bytes = new byte[size];
		ASN1Util.fillArray(bytes, input);
		generalizedTime = new String(bytes);
	}

	protected void encode(OutputStream output) throws IOException {
		output.write(generalizedTime.getBytes());
	}
	public Object getValue() {
		return generalizedTime;
	}
	public void setValue(Object value) {
		generalizedTime = (String)value;
	}

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(generalizedTime);
        return sb.toString();
    }
}
