package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Rijndaelofbiso extends OFBISOWrapper
{
    public Rijndaelofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
    }
}
