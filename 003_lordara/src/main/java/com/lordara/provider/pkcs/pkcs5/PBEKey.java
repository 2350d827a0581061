package com.lordara.provider.pkcs.pkcs5;

import com.lordara.cryptox.SecretKey;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
* This class defines a PBE(Password based encryption) secret key. 
*/
public class PBEKey implements SecretKey, Externalizable, javax.crypto.SecretKey
{
	private byte[] key;
	
	/**
	* Constructor for externalization only
	*/
	public PBEKey()
	{
	}
	
	/**
	* Constructs a PBE key from the input password.
	* @param key key raw data 
	*/
	public PBEKey(byte[] key)
	{
		// Keeps its own copy, so later changes to the caller's array do not alter this key.
		this.key = (byte[])key.clone();
	}

	/**
	* Returns "PBE"
	* @return "PBE"
	*/
	public String getAlgorithm()
	{
		return "PBE";
	}
	
	/**
	* Returns "RAW"
	* @return "RAW"
	*/
	public String getFormat()
	{
		return "RAW";
	}
	
	/**
	* Returns a copy of the raw data
	* @return key raw data
	*/
	public byte[] getEncoded()
	{
		return (byte[])key.clone();
	}
	
	/**
	* Serializes this key
	* @param out ObjectOutput
	* @throws IOException
	*/
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The length is written as one byte ahead of the key bytes, and readExternal reads them
		// back in that order.
		out.write((byte)key.length);
		out.write(key);
	}
	
	/**
	* Deserializes this key
	* @param in ObjectInput
	* @throws IOException
	*/
	public void readExternal(ObjectInput in) throws IOException
	{
		int len;
		// The single length byte comes back as 0..255 and sets the size of the key array.
		len = in.read();
		
		key = new byte[len];
		in.readFully(key, 0, len);
	}
}
