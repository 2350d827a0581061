package com.lordara.pkcs.pkcs11.objects;

/**
 * An attribute holding a byte array (names, IDs, key parts, encodings, labels, dates).
 */
public class ByteArrayAttribute
		extends Attribute
{
	public ByteArrayAttribute(long type)
	{
		super(type);
	}

	public void setBytes(byte[] b)
	{
		setValue(b);
	}

	public byte[] getBytes()
	{
		return (byte[]) value;
	}
}
