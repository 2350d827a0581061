/*
 * Supplies SEED in OFB mode by handing this provider's own SEED/ECB/NoPadding cipher to OFBWrapper
 * as its delegate; no padding is set here.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

public class Seedofb extends OFBWrapper
{
    public Seedofb() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
        super(Cipher.getInstance("SEED/ECB/NoPadding", LordaraProvider.NAME));
    }
}
