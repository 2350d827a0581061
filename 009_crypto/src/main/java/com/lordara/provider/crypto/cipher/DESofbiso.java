/*
 * DES in ISO OFB mode. OFBISOWrapper always runs the Lordara DES/ECB/NoPadding core in encrypt
 * mode and XORs its keystream with the data in both directions.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DESofbiso extends OFBISOWrapper
{
	public DESofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
	{
		super(Cipher.getInstance("DES/ECB/NoPadding", LordaraProvider.NAME));
	}
}
