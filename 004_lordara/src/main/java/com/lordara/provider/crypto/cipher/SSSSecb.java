package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class SSSSecb extends ECBWrapper
{
    public SSSSecb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SSSS/ECB/NoPadding"));
        engineSetPadding("PKCS5Padding");
    }
}
