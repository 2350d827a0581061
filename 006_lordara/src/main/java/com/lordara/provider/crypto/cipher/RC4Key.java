package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Zeroizable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.crypto.SecretKey;

/**
 *
 * To minimize exposure to sensitive key material, the keys should be
 * stored in little/no-readable places, filled with the zero bytes after
 * being used, and not swapped out to non-volatile storage.
 * The zeroize() method is provided to clear the key data from this key
 * specification.
 */
public class RC4Key implements Zeroizable, SecretKey, com.lordara.cryptox.SecretKey, Externalizable {
	/**
	 * This object owns its key array; no other object shares it.
	 */
	private byte[] key;
	
	/** Default constructor, needed for deserialization. */
	public RC4Key() { }	
	
	/**
	 *
	 * Constructs a RC4 key from a copy of the raw key bytes.
	 */
	public RC4Key(byte[] rawKey) {
		// The copy keeps the caller's array and this key independent, including under zeroize.
		key = (byte[])rawKey.clone();
	}
	
	/**
     * Returns the standard algorithm name for this key. For
     * example, "DES" would be returned for a DES key.
     *
     * @return the name of the algorithm associated with this key.
     */
    public String getAlgorithm() {
    	return "RC4";
    }
	
	/**
     * Returns the name of the primary encoding format of this key,
     * or null if this key does not support encoding.
     */
    public String getFormat() {
    	return "RAW";
    }
	
	/**
     * Returns the key in its primary encoding format, or null
     * if this key does not support encoding.
     *
     * @return the key in its primary encoding format, or null
     * if this key does not support encoding.
     */
	public byte[] getEncoded() {
		// Returns a copy; zeroize later does not clear copies already handed out.
		return (byte[])key.clone();
	}
	
	 /**
     * Writes this object out to the specified output stream.
     * <p>The write method of <code>RC4Key</code> writes the
     * key length as one byte followed by the key bytes.
     *
     * @param out the output stream
     * @exception IOException if I/O errors occur
     */
	 public void writeExternal(ObjectOutput out)
		throws IOException {
			// write(int) keeps only the low 8 bits, so a 256-byte key is written as 0 and lengths
			// above 256 lose their high bits, e.g. 300 is written as 44.
			out.write((byte)key.length);
			out.write(key);
	}
	
	/**
     * Restores this object from the specified input stream.
     * <p>The readExternal method of <code>RC4Key</code>
     * restores the keying bytes.
     *
     * @param in the input stream
     * @exception IOException if I/O errors occur
     */	
	 public void readExternal(ObjectInput in)
		throws IOException {
			// read() returns -1 at end of stream, which makes the array allocation below throw.
			int len = in.read();
			if (len == 0)
				len = 256;	// a 256-byte key's length byte is written as 0
			key = new byte[len];
			in.readFully(key, 0, len);
	}
	
	/**
     * Destroy the RC4 key specification.
     */
    public void zeroize() {
    	// Clears in place; the key stays usable but all its bytes become zero.
    	for (int i = 0; i < key.length; i++) {
    		key[i] = (byte)0;
    	}
    }
}
