package com.lordara.provider.crypto.cipher;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 * Class SeedKey
 *
 * SEED Key.
 * Internally, key is 16bytes array.
 *
 * @see SecretKey
 * @see Externalizable
 */
public class SeedKey implements SecretKey, com.lordara.cryptox.SecretKey, Externalizable
{
    final static long serialVersionUID = 1L;

    /**
     * This is null only between the no-arg constructor, which Externalizable deserialization
     * calls, and readExternal.
     */
    private byte[] key;

    /**
     * Constructs and initializes SeedKey from passed key material.
     * key material is copied into key field.
     *
     * @param key byte array of SEED key material.
     */
    public SeedKey(byte[] key)
    {
        // Only the first 16 bytes are copied. Longer input is cut short, and shorter input throws
        // IndexOutOfBoundsException.
        this.key = new byte[16];
        System.arraycopy(key, 0, this.key, 0, 16);
    }

    /**
     * Empty Constructor
     */
    public SeedKey()
    {
    }

    /**
     * Erase key material from memory.
     * After calling finalize, key become useless.
     * so do not use key again.
     *
     * @see Object#finalize()
     */
    protected void finalize()throws Throwable
    {
        for (int i = 0; i < key.length; i++)
            key[i] = 0;
    }

    /**
     * @return "SEED" (the standard algorithm name for this key)
     * @see Key#getAlgorithm()
     */
    public String getAlgorithm()
    {
        return "SEED";
    }

    /**
     * Get 16bytes key material of SEED.
     *
     * @return key material
     * @see Key#getEncoded()
     */
    public byte[] getEncoded()
    {
        // A copy is returned, so callers cannot change the stored key.
        byte[] newKey = new byte[16];
        System.arraycopy(key, 0, newKey, 0, 16);
        return newKey;
    }

    /**
     * @return "RAW"
     * @see Key#getFormat()
     */
    public String getFormat()
    {
        return "RAW";
    }

    /**
     * Read SEED key material from ObjectInput.
     *
     * @see Externalizable#readExternal(ObjectInput)
     */
    public void readExternal(ObjectInput s)
    throws IOException
    {
        // The stream format is one unsigned length byte (0 to 255) followed by that many key
        // bytes. It must stay in step with writeExternal.
        int len = s.read();
        key = new byte[len];
        s.readFully(key, 0, len);
        return;
    }

    /**
     * Write SEED key material to ObjectOutput.
     *
     * @see Externalizable#writeExternal(ObjectOutput)
     */
    public void writeExternal(ObjectOutput s)
    throws IOException
    {
        // One byte is enough for the length because a constructed key is always 16 bytes.
        s.write((byte)key.length);
        s.write(key);
    }
}
