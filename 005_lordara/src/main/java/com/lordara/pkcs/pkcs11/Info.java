/*
 * Copies a CK_INFO structure into Java fields, turning the byte-array manufacturer ID and library
 * description into trimmed UTF-8 strings, and formats all five fields as labelled lines of text.
 */
package com.lordara.pkcs.pkcs11;

import com.lordara.pkcs.pkcs11.data.CK_INFO;
import com.lordara.pkcs.pkcs11.data.CK_VERSION;

import java.io.UnsupportedEncodingException;

public class Info
{
	private CK_VERSION  cryptokiVersion;
	private String      manufacturerID;
	private long        flags;
	private String      desc;
	private CK_VERSION  libraryVersion;

	public Info(CK_INFO info)
	{
		cryptokiVersion = info.cryptokiVersion;
		if (info.manufacturerID != null)
		{
			try
			{
				// trim removes the blank padding that PKCS#11 uses in fixed-width text fields; a
				// null array or an unsupported encoding leaves the field null.
				manufacturerID = (new String(info.manufacturerID, "UTF8")).trim();
			}
			catch (UnsupportedEncodingException ex)
			{}
		}
		flags = info.flags;
		if (info.libraryDescription != null)
		{
			try
			{
				desc = (new String(info.libraryDescription, "UTF8")).trim();
			}
			catch (UnsupportedEncodingException ex)
			{
			}
		}
		libraryVersion = info.libraryVersion;
	}

	public String getManufacturerID()
	{
		return manufacturerID;
	}

	public String getDescription()
	{
		return desc;
	}

	public String toString()
	{
		StringBuffer    buf = new StringBuffer();

		buf.append("Cryptoki Version : ");
		buf.append(cryptokiVersion.toString());
		buf.append('\n');

		buf.append("Manufacturer ID : ");
		buf.append(manufacturerID);
		buf.append('\n');

		buf.append("Flags : 0x");
		// Flags are printed in hex without leading zeros, so a value of 1 prints as "0x1".
		buf.append(Long.toString(flags, 16));
		buf.append('\n');

		buf.append("Library Description : ");
		buf.append(desc);
		buf.append('\n');

		buf.append("Library Version : ");
		buf.append(libraryVersion.toString());
		buf.append('\n');

		return new String(buf);
	}
}
