package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Rijndaelcfb extends CFBWrapper
{
    public Rijndaelcfb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
    }
}
