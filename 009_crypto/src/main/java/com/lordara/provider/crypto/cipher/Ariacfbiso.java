/*
 * ARIA in CFB mode over the provider's ARIA/ECB/NoPadding cipher, which encrypts the shift
 * register; no padding is set here.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class Ariacfbiso extends CFBWrapper
{
	public Ariacfbiso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("ARIA/ECB/NoPadding", LordaraProvider.NAME));
	}
}
