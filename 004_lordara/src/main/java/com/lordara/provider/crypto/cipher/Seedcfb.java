package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Seedcfb extends CFBWrapper
{
    public Seedcfb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SEED/ECB/NoPadding"));
    }
}
