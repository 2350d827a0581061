/*
 * Deterministic int sequence: each step squares the state plus one, adds 65537, and reduces it
 * modulo a fixed constant.
 */
package com.lordara.license.crypto;

public class E2ERandom
{
	private long moduler;
	private long value;

	public E2ERandom()
	{
		moduler = 4054409299L;
	}

	public void init(int i)
	{
		value = (long)i ^ moduler + 1L;
	}

	public int next()
	{
		value = (value + 1L) * (value + 1L) + 65537L & 0x7fffffffffffffffL;
		value %= moduler;
		value &= 0x7fffffffL;
		return (int)value;
	}
}
