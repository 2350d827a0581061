/*
 * Validates and stores a raw RC2 key.
 */
package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * JCE KeySpec for RC2: the raw key, 1 to 128 bytes.
 */
public class RC2KeySpec implements KeySpec {

	private byte[] key;

	public RC2KeySpec(byte[] key) throws InvalidKeyException {
		// A 1-byte key passes, while an empty array or a 129-byte one throws.
		if (key.length < 1 || key.length > 128) {
			throw new InvalidKeyException("Invalid RC2 key size: " + key.length + " bytes");
		}
		// The copy keeps later edits to the caller's array out of the key.
		this.key = (byte[]) key.clone();
	}

	public byte[] getKey() {
		return key;
	}
}
