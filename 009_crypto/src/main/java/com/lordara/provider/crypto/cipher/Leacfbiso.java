/*
 * LEA in CFB mode. CFBWrapper gets the Lordara provider's LEA/ECB/NoPadding cipher as its block
 * core, and the constructor passes on the exceptions from that lookup.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class Leacfbiso extends CFBWrapper
{
	public Leacfbiso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("LEA/ECB/NoPadding", LordaraProvider.NAME));
	}
}
