/*
 * Holds a symmetric key as raw bytes, which are copied on construction and on getEncoded, and
 * serializes it as a one-byte length followed by those bytes, which readExternal reads back.
 */
package com.lordara.provider.crypto.cipher;

public class RijndaelKey implements javax.crypto.SecretKey, com.lordara.cryptox.SecretKey, java.io.Externalizable
{
	/**
	 * raw key bytes
	 */
	private byte[] key;

    /**
     * Externalizable deserialization calls this public no-argument constructor, then fills the key
     * through readExternal.
     */
    public RijndaelKey()
    {
    }

	public RijndaelKey(byte[] k)
	{
		key = new byte[k.length];
		System.arraycopy(k, 0, key, 0, k.length);
	}

	public String getAlgorithm()
	{
		return "Rijndael";
	}
	
	public String getFormat()
	{
		return "RAW";
	}
	
	public byte[] getEncoded()
	{
		return (byte[])key.clone();
	}

    public void writeExternal(java.io.ObjectOutput out)
		throws java.io.IOException
	{
    	out.write((byte)key.length);
		out.write(key);
	}
	
	public void readExternal(java.io.ObjectInput in)
		throws java.io.IOException
	{
		int len = (int)in.read();
		key = new byte[len];
		in.readFully(key, 0, len);
	}
}
