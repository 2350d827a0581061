/*
 * Pairs an attribute type code with an untyped value; each typed getter casts value and throws
 * ClassCastException when it holds another type.
 */
package com.lordara.pkcs.pkcs11.data;

import java.math.BigInteger;

public class CK_ATTRIBUTE
 
{
	public long    type;
	public Object  value;
	
	public boolean isNull()
	{
		if (value == null)
			return true;
		else
			return false;
	}
	
	public long getLong()
		{ return ((Long)value).longValue(); }
	
	public String getString()
		{ return (String) value; }
	
	public boolean getBoolean()
		{ return ((Boolean)value).booleanValue(); }
	
	public byte[] getBytes()
		{ return (byte[]) value; }
	
	/**
	 * Reads value as an unsigned big-endian magnitude, so {0xFF} gives 255; a null or
	 * non-byte-array value gives null.
	 */
	public BigInteger getBigInteger()
	{
		BigInteger	big;

		try { big = new BigInteger(1, (byte[]) value); }
		catch (Exception ex) { big = null; }
		
		return big;
	}
	
	public String toString()
	{
		StringBuffer	buf;

		buf = new StringBuffer();

		buf.append("Attribute Type : 0x");
		buf.append(Long.toString(type, 16));
		buf.append('\n');

		buf.append("Attribute Value : ");
		buf.append(value);
		buf.append('\n');
		
		return new String(buf);
	}
}
