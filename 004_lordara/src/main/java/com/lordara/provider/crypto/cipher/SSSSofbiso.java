package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class SSSSofbiso extends OFBISOWrapper
{
    public SSSSofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SSSS/ECB/NoPadding"));
    }
}
