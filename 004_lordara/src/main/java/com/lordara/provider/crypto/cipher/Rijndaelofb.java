package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Rijndaelofb extends OFBWrapper
{
    public Rijndaelofb() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("Rijndael/ECB/NoPadding"));
    }
}
