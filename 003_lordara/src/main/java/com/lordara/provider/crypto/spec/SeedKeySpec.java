/*
 * Wraps a SEED key as a KeySpec, keeping a private 16-byte copy that zeroize overwrites in place.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

/**
 * JCE KeySpec for SEED.
 */

public class SeedKeySpec implements Zeroizable, KeySpec {

	private byte[] key;

	public static final int SEED_KEY_LEN = 16;

	public SeedKeySpec (byte[] key) throws InvalidKeyException {

		// check SEED key length
		if (key.length < SEED_KEY_LEN) {
			throw new InvalidKeyException("Not enough key material");
		}

		// set key
		this.key = new byte[SEED_KEY_LEN];
		// Only the first 16 bytes are copied, so a 32-byte input silently loses its last 16.
		System.arraycopy(key, 0, this.key, 0, SEED_KEY_LEN);

	}

	public byte[] getKey() {
		// Returns the internal array, so zeroize also clears what callers hold.
		return key;
	}

	public void zeroize() {
		Arrays.fill(key, (byte) 0);
	}

}
