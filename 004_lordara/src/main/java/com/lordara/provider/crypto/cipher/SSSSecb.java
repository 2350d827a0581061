/*
 * Supplies SSSS in ECB mode by handing this provider's own SSSS/ECB/NoPadding cipher to ECBWrapper
 * as its delegate, then switching the wrapper's padding to PKCS5Padding.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class SSSSecb extends ECBWrapper
{
    public SSSSecb() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super(Cipher.getInstance("SSSS/ECB/NoPadding", LordaraProvider.NAME));
        engineSetPadding("PKCS5Padding");
    }
}
