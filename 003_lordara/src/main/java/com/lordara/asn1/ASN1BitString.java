package com.lordara.asn1;

import java.io.Serializable;

/**
 * A class for representation of ASN.1 BIT STRING data type.
 *
 */
public class ASN1BitString implements Serializable {
    private int unusedBits;
    private byte[] bytes;

    /**
     * Index k picks bit k of a byte counting from the most significant end, the order X.690 uses
     * for bit strings.
     */
    private final static byte[] bitMasks = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10,
            (byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01};

    /**
     * Index n keeps the top 8 - n bits: 3 unused bits give 0xf8, 8 give 0x00.
     */
    private final static byte[] unusedBitMasks = {(byte) 0xff, (byte) 0xfe, (byte) 0xfc, (byte) 0xf8,
            (byte) 0xf0, (byte) 0xe0, (byte) 0xc0, (byte) 0x80, (byte) 0x00};

    public ASN1BitString() {
        bytes = null;
        unusedBits = 0;
    }

    /**
     * Copies bits, unlike setByteArray which keeps the caller's array.
     */
    public ASN1BitString(int unuseds, byte[] bits) {
        unusedBits = unuseds;
        bytes = (byte[]) bits.clone();
    }

    public ASN1BitString(boolean[] bits) {
        setFromBooleanArray(bits);
    }

    public ASN1BitString(boolean[] bits, boolean cutTrailingFalses) {
        setFromBooleanArray(bits, cutTrailingFalses);
    }

    /**
     * Sets the underlying byte array
     */
    public void setByteArray(byte[] bits) {
        bytes = bits;
    }

    public void setUnusedBits(int unuseds) {
        unusedBits = unuseds;
    }

    public int getUnusedBits() {
        return unusedBits;
    }

    /**
     * Zeroes the unused low bits of the last byte in the stored array itself, then returns that
     * same array. unusedBits must be between 0 and 8.
     */
    public byte[] getAsByteArray() {
        if (bytes != null && unusedBits > 0) {
            byte temp = bytes[bytes.length - 1];
            bytes[bytes.length - 1] = (byte) (temp & unusedBitMasks[unusedBits]);
        }
        return bytes;
    }

    /**
     * Converts the byte array to boolean array confirming X.690 spec.
     * <br>
     * Note: The bytes do NOT have to be DER encoded in order to call
     * this method.
     */
    public boolean[] getAsBooleanArray() {
        if (bytes == null) return null;
        // Two bytes with 3 unused bits give 16 - 3 = 13 booleans.
        boolean[] arr = new boolean[(bytes.length << 3) - unusedBits];
        int j = 0;
        // check 0 th to last byte - last unused bits
        for (int i = 0, k = 0; i < arr.length; i++, k = (k + 1) % 8, j = i / 8)
            arr[i] = (bytes[j] & bitMasks[k]) != 0;
        return arr;
    }

    /**
     * Sets the underlying byte array according to the boolean array passed.
     * Unused bits will be appended.
     */
    public void setFromBooleanArray(boolean[] arr) {
        setFromBooleanArray(arr, false);
    }

    /**
     * Sets the underlying byte array according to the boolean array passed.
     * Unused bits will be appended if cutTrailingFalses is false, else
     * trailing falses will be cut off according to X.690 spec.
     */
    public void setFromBooleanArray(boolean[] arr, boolean cutTrailingFalses) {
        // Thirteen entries give two bytes with 3 unused bits. With cutTrailingFalses, an all-false
        // array gives no bytes and 0 unused bits.
        int len = arr.length;
        if (cutTrailingFalses) {
            while (len > 0 && !arr[len - 1]) len--;
        }
        int bytelen = len / 8;
        if (len % 8 == 0) unusedBits = 0;
        else unusedBits = 8 - len % 8;
        if (unusedBits > 0) bytelen++;
        byte[] tempbytes = new byte[bytelen];
        if (bytelen > 0) tempbytes[bytelen - 1] = (byte) 0x00;
        for (int i = 0, k = 0, j = 0; i < len; i++, k = (k + 1) % 8, j = i / 8) {
            if (arr[i])
                tempbytes[j] |= bitMasks[k];
            else
                tempbytes[j] &= (~bitMasks[k]);
        }
        bytes = tempbytes;
    }
}
