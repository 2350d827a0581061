package com.lordara.pkcs.pkcs11;

/**
 * Helpers for the text of PKCS#11 codes.
 */
public class Misc
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the value as eight upper-case hex digits, leading zeros included
     * (the form of the keys in the PKCS11Exception and Mechanism texts).
     */
    public static String toFullHexString(int value)
    {
        char[] buf = new char[8];
        for (int i = 7; i >= 0; i--)
        {
            buf[i] = HEX[value & 0x0f];
            value >>>= 4;
        }
        return new String(buf);
    }
}
