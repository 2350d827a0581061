package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Seedecb extends ECBWrapper
{
    public Seedecb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SEED/ECB/NoPadding"));
        engineSetPadding("PKCS5Padding");
    }
}
