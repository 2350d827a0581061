/*
 * Buffers DER output in reverse so that encoders can write contents before the length and tag that
 * depend on them. Each array is reversed on entry and toByteArray reverses the whole buffer.
 * Arrays therefore come out in reverse write order, while each keeps its own byte order.
 */
package com.lordara.license.crypto.asn1;

import java.io.ByteArrayOutputStream;

public class DEREncodeOutputStream extends ByteArrayOutputStream {
	public DEREncodeOutputStream(int size) {
		super(size);
	}
    private void copyBlock(byte[] sb, int soff, byte[] db, int doff, int length)
    {
        for (int i = 0; i < length; i++)
        	db[doff+i] = sb[soff+i];
    }
	/**
	 * Swaps ends inward in place and returns the same array; write(byte[]) reverses a clone so the
	 * caller's array is left as it was.
	 */
	private byte[] reverse(byte[] buf) {
		int end = buf.length - 1;
		byte tmp;

		for (int i = 0; i < end; i++) {
			tmp = buf[i];
			buf[i] = buf[end];
			buf[end] = tmp;
			end--;
		}
		return buf;
	}
	public synchronized byte[] toByteArray() {
		return reverse(super.toByteArray());
	}
	public void write(byte[] sb) {
		byte[] b = (byte[])sb.clone();
		super.write(reverse(b), 0, b.length);
	}
	public void write(byte[] sb, int soff, int length) {
		byte[] b = new byte[length];

		copyBlock(sb, soff, b, 0, length);
		super.write(reverse(b), 0, length);
	}
	/**
	 * A single byte needs no reversal.
	 */
	public void write(int c) {
		super.write(c);
	}
}
