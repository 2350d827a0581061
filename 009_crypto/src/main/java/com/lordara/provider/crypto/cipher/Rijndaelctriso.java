/*
 * Rijndael in CTR mode. CTRWrapper gets the Lordara provider's Rijndael/ECB/NoPadding cipher as
 * its block core, and the constructor looks it up.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class Rijndaelctriso extends CTRWrapper
{
	public Rijndaelctriso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("Rijndael/ECB/NoPadding", LordaraProvider.NAME));
	}
}
