/*
 * Wraps a SEED/ECB/NoPadding delegate in OFBISOWrapper; the delegate is fetched through
 * javax.crypto.Cipher without naming a provider.
 */
package com.lordara.provider.crypto.cipher;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class Seedofbiso extends OFBISOWrapper
{
    public Seedofbiso() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        super(Cipher.getInstance("SEED/ECB/NoPadding"));
    }
}
