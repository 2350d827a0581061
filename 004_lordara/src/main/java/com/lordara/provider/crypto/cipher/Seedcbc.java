/*
 * Supplies SEED in CBC mode by handing this provider's own SEED/ECB/NoPadding cipher to CBCWrapper
 * as its delegate, then switching the wrapper's padding to PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class Seedcbc extends CBCWrapper
{
    public Seedcbc() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super(Cipher.getInstance("SEED/ECB/NoPadding", LordaraProvider.NAME));
        engineSetPadding("PKCS5Padding");
    }
}
