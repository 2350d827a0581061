package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Rijndaelecb extends ECBWrapper
{
    public Rijndaelecb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
        engineSetPadding("PKCS5Padding");
    }
}
