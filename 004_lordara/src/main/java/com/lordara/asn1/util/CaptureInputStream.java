package com.lordara.asn1.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Capture the byte data read from underlying stream. Starts and ends for
 * capture are in user's control. Casting to anything else other than
 * CaptureInputStream, be careful not to access its methods. After capture
 * session for certain object is over, call getCapturedData() immediately and
 * call startCapture() for next object to capture.
 */
public class CaptureInputStream extends FilterInputStream
{

	/**
	 * buffer for capturing byte data. A buffer supports extra methods to get
	 * the valid bytes in the buffer and to get the buffer directly.
	 */
	protected ASN1ByteArrayOutputStream buf;

	/**
	 * tells whether it's in capture session or not
	 */
	private boolean capture = false;


	/**
	 * Decorates the specified InputStream
	 */
	public CaptureInputStream(InputStream in)
	{
		super(in);
		// The buffer starts at 1024 bytes and grows as needed.
		buf = new ASN1ByteArrayOutputStream(1024);
	}


	/** Returns the number of bytes available from the underlying stream. */
	public int available()
			throws IOException
	{
		return in.available();
	}


	/**
	 * Closes the capture buffer.
	 */
	public void close()
			throws IOException
	{
		// Only the capture buffer is closed. The wrapped stream stays open.
		buf.close();
	}


	/**
	 * Ends the capture session. Call getCapturedData() immediately for the
	 * data.
	 */
	public void endCapture()
	{
		capture = false;
	}


	/**
	 * Returns the captured data.
	 */
	public byte[] getCapturedData()
	{
		// Returns a copy of the bytes captured since the last startCapture. endCapture does not
		// clear them.
		return buf.toByteArray();
	}


	/**
	 * Returns false always. CaptureInputStream can't do mark/reset.
	 */
	public boolean markSupported()
	{
		return false;
	}


	/**
	 * Reads the next byte of data from this input stream. The captured byte
	 * are stored in buffer if and only if it's in capture session on.
	 */
	public int read()
			throws IOException
	{
		int nextByte = in.read();

		// End of stream is passed through and nothing is captured.
		if (nextByte < 0)
		{
			return -1;
		}
		else
		{
			if (capture == true)
			{
				buf.write(nextByte);
			}

			return nextByte;
		}
	}


	/**
	 * Reads next some bytes of data from this input stream. The captured bytes
	 * are stored in buffer if and only if it's in capture session on.
	 */
	public int read(byte[] b, int off, int len)
			throws IOException
	{
		int numRead = in.read(b, off, len);

		if (numRead < 0)
		{
			return -1;
		}
		else
		{
			if (capture == true)
			{
				// Only the bytes actually read are captured, from off to off+numRead.
				buf.write(b, off, numRead);
			}

			return numRead;
		}
	}


	/** Skips the byte. */
	public long skip(long n)
			throws IOException
	{
		// Skipped bytes are never captured, even during a capture session.
		return in.skip(n);
	}


	/**
	 * Resets its buffer and starts the capture session.
	 */
	public void startCapture()
	{
		capture = true;
		// Data captured earlier is discarded here.
		buf.reset();
	}
}
