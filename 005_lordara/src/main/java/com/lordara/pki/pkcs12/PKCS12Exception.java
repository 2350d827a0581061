package com.lordara.pki.pkcs12;

/**
 * Thrown when a PKCS#12 PFX, safe or bag can't be encoded, decoded,
 * encrypted, decrypted or MACed.
 */
public class PKCS12Exception extends Exception
{
	public PKCS12Exception (String message)
	{
		super (message);
	}
}
