/*
 * Attribute whose value is a Boolean object; setBooleanValue also marks it as present.
 */
package com.lordara.pkcs.pkcs11.objects;

/**
 * An attribute holding a CK_BBOOL.
 */
public class BooleanAttribute
		extends Attribute
{
	public BooleanAttribute(long type)
	{
		super(type);
	}

	public void setBooleanValue(boolean flag)
	{
		setValue(flag ? Boolean.TRUE : Boolean.FALSE);
	}
}
