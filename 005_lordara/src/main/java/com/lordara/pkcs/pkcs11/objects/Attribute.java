package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;

/**
 * One attribute of a PKCS#11 object: its type and, once set or read from
 * the module, its value.
 */
public abstract class Attribute
{
	protected long type;
	protected Object value;
	protected boolean present;

	protected Attribute(long type)
	{
		this.type = type;
	}

	public long getType() { return type; }

	/**
	 * Returns true if a value was set or read for this attribute.
	 */
	public boolean isPresent() { return present; }

	public CK_ATTRIBUTE getCkAttribute()
	{
		CK_ATTRIBUTE ret = new CK_ATTRIBUTE();
		ret.type = type;
		ret.value = value;
		return ret;
	}

	protected void setValue(Object value)
	{
		this.value = value;
		present = true;
	}
}
