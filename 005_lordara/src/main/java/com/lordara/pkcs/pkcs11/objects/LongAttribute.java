package com.lordara.pkcs.pkcs11.objects;

/**
 * An attribute holding a CK_ULONG.
 */
public class LongAttribute
		extends Attribute
{
	public LongAttribute(long type)
	{
		super(type);
	}

	public void setLongValue(long l)
	{
		setValue(new Long(l));
	}
}
