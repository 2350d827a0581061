/*
 * RC5 in CTR mode. CTRWrapper gets the Lordara provider's RC5/ECB/NoPadding cipher as its block
 * core, and the constructor looks it up.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class RC5ctriso extends CTRWrapper
{
	public RC5ctriso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("RC5/ECB/NoPadding", LordaraProvider.NAME));
	}
}
