/*
 * ARIA in CBC mode with PKCS5Padding set by default, layered on the Lordara provider's
 * ARIA/ECB/NoPadding cipher, which performs each block operation.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class Ariacbc extends CBCWrapper
{
	public Ariacbc() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("ARIA/ECB/NoPadding", LordaraProvider.NAME));
		engineSetPadding("PKCS5Padding");
	}
}
