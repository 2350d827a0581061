/*
 * Two-byte version printed as major.minor, with each byte masked so it reads unsigned (200, not
 * -56).
 */
package com.lordara.pkcs.pkcs11.data;

public class CK_VERSION
{
	public byte    major;
	public byte    minor;

	public String toString()
	{
		StringBuffer	buf;

		buf = new StringBuffer();
		buf.append(major & 0xff);
		buf.append('.');
		buf.append(minor & 0xff);

		return new String(buf);
	}
}
