/*
 * Supplies Rijndael in CBC mode by handing this provider's own Rijndael/ECB/NoPadding cipher to
 * CBCWrapper as its delegate, then switching the wrapper's padding to PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class Rijndaelcbc extends CBCWrapper
{
    public Rijndaelcbc() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding", LordaraProvider.NAME));
        engineSetPadding("PKCS5Padding");
    }
}
