/*
 * DES in ECB mode, with PKCS5Padding set by default. ECBWrapper passes each block to the Lordara
 * provider's DES/ECB/NoPadding cipher, which the constructor looks up.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DESecb extends ECBWrapper
{
	public DESecb() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("DES/ECB/NoPadding", LordaraProvider.NAME));
		engineSetPadding("PKCS5Padding");
	}
}
