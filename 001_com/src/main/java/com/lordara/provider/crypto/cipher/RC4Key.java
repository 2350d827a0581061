/*
 * Holds raw RC4 key bytes, cloning them both on construction and in getEncoded so callers never
 * share the internal array. It externalizes as one length byte followed by the key bytes.
 */
package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

public class RC4Key
	implements SecretKey, com.lordara.cryptox.SecretKey, Externalizable
{

	private byte[] key;

	/**
	 * Needed for Externalizable deserialization; the key stays null until readExternal fills it.
	 */
	public RC4Key()
	{
	}

	public RC4Key(byte[] rawKey)
	{
		key = (byte[]) rawKey.clone();
	}

	public String getAlgorithm()
	{
		return "RC4";
	}

	public String getFormat()
	{
		return "RAW";
	}

	public byte[] getEncoded()
	{
		return (byte[])key.clone();
	}

	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		// write keeps only the low 8 bits of the length, so a 16-byte key writes 16.
		out.write((byte)key.length);
		out.write(key);
	}

	public void readExternal(ObjectInput in)
		throws IOException
	{
		// Reads one length byte; at end of stream read returns -1, and the array allocation then
		// fails.
		int len = in.read();
		if (len == 0)
			len = 256;	// a 256-byte key's length byte is written as 0
		key = new byte[len];
		in.readFully(key, 0, len);
	}
}
