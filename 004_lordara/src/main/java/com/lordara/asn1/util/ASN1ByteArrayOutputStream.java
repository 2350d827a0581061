package com.lordara.asn1.util;

import java.io.ByteArrayOutputStream;

/**
 * Extends a ByteArrayOutputStream for accessing its buffer directly.
 */
public class ASN1ByteArrayOutputStream extends ByteArrayOutputStream
{

	/**
	 * Creates a new byte array output stream. The buffer capacity is initially
	 * 32 bytes.
	 */
	public ASN1ByteArrayOutputStream()
	{
		super();
	}


	/**
	 * Creates a new byte array output stream, with a buffer capacity of the
	 * specified size, in bytes.
	 */
	public ASN1ByteArrayOutputStream(int size)
	{
		super(size);
	}


	/**
	 * Returns its buffer directly.
	 */
	public byte[] getBuffer()
	{
		// This is the internal array, not a copy. Only the first getValidBytes() bytes are
		// meaningful, and a later write may replace it with a larger array.
		return buf;
	}


	/**
	 * Returns the valid bytes in the buffer.
	 */
	public int getValidBytes()
	{
		return count;
	}
}
