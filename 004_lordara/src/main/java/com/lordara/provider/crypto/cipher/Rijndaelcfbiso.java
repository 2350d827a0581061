/*
 * Builds Rijndael in CFB mode by handing CFBWrapper a Rijndael ECB cipher without padding from the
 * Lordara provider; if the lookup fails, its checked exception propagates.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class Rijndaelcfbiso extends CFBWrapper
{
    public Rijndaelcfbiso() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding", LordaraProvider.NAME));
    }
}
