package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class SSSScfb extends CFBWrapper
{
    public SSSScfb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SSSS/ECB/NoPadding"));
    }
}
