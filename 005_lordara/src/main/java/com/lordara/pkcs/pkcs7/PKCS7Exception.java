package com.lordara.pkcs.pkcs7;

/**
 * Thrown when a PKCS#7 message can't be built, sealed, opened, signed or
 * verified.
 */
public class PKCS7Exception extends Exception
{
    public PKCS7Exception (String message)
    { super(message); }
}
