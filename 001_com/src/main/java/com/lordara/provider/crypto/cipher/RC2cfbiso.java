/*
 * Builds RC2 in CFB mode by handing CFBWrapper an RC2 ECB cipher without padding from the Lordara
 * provider; if the lookup fails, its checked exception propagates out of the constructor.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RC2cfbiso
	extends CFBWrapper
{

	public RC2cfbiso()
		throws NoSuchAlgorithmException,NoSuchPaddingException,
			NoSuchProviderException
	{
		super(Cipher.getInstance("RC2/ECB/NoPadding", LordaraProvider.NAME));
	}
}
