/*
 * Validates and stores a raw Rijndael key of an AES size.
 */
package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * JCE KeySpec for Rijndael (AES): the raw key, 16, 24 or 32 bytes.
 */
public class RijndaelKeySpec implements KeySpec {

	private byte[] key;

	public RijndaelKeySpec(byte[] key) throws InvalidKeyException {
		// Lengths are in bytes: 16, 24 and 32 match 128-, 192- and 256-bit keys, and 20 bytes, for
		// example, throws.
		if (key.length != 16 && key.length != 24 && key.length != 32) {
			throw new InvalidKeyException("Invalid Rijndael key size: " + key.length + " bytes");
		}
		// The copy keeps later edits to the caller's array out of the key.
		this.key = (byte[]) key.clone();
	}

	public byte[] getKey() {
		return key;
	}
}
