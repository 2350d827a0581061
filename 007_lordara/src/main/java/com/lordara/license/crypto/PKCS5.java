/*
 * Adds and removes padding in which each added byte holds the pad count, filling up to the next
 * multiple of blockSize.
 */
package com.lordara.license.crypto;

public class PKCS5
{
	private int blockSize;

	public PKCS5(int blockSize)
	{
		this.blockSize = blockSize;
	}

	/**
	 * The buffer needs room for size plus padLength(size) bytes after offset.
	 */
	public int pad(byte buffer[], int offset, int size)
	{
		int n = padLength(size);

		for (int i = 0; i < n; i++) {
			buffer[offset + size + i] = (byte)n;
		}

		return n;
	}

	public int padLength(byte buffer[], int offset, int size)
	{
		return padLength(size);
	}

	public int padLength(int size)
	{
		// Yields 1 to blockSize: with blockSize 16, size 16 gets a full block of 16, and size 20
		// gets 12.
		int n = blockSize - (size % blockSize);
		return (n == 0) ? blockSize : n;
	}

	public int unpad(byte buffer[], int offset, int size)
	{
		// Takes the last byte as the pad count, e.g. a final byte of 12 drops 12 bytes.
		return size - buffer[offset + size - 1];
	}
	
	public byte[] pad(byte buffer[])
	{
		int size = buffer.length;
		byte new_buffer[] = new byte[size+padLength(size)];
		System.arraycopy(buffer, 0, new_buffer, 0, size);
		pad(new_buffer, 0, size);
		
		return new_buffer;
	}
	
	public byte[] unpad(byte buffer[])
	{
		int n = unpad(buffer, 0, buffer.length);
		byte new_buffer[] = new byte[n];
		System.arraycopy(buffer, 0, new_buffer, 0, n);
		return new_buffer;
	}
}
