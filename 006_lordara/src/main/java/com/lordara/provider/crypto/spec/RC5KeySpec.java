/*
 * Validates and stores a raw RC5 key.
 */
package com.lordara.provider.crypto.spec;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

/**
 * JCE KeySpec for RC5: the raw key, 0 to 255 bytes.
 */
public class RC5KeySpec implements KeySpec {

	private byte[] key;

	public RC5KeySpec(byte[] key) throws InvalidKeyException {
		// There is only an upper bound: an empty key is accepted, and 256 bytes throws.
		if (key.length > 255) {
			throw new InvalidKeyException("Invalid RC5 key size: " + key.length + " bytes");
		}
		// The copy keeps the caller's array and the spec independent.
		this.key = (byte[]) key.clone();
	}

	public byte[] getKey() {
		return key;
	}
}
