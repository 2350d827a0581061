package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * A key size in bytes (the effective key size of RC2 parameters).
 */
public class KeySizeSpec implements AlgorithmParameterSpec {

	private int keySize;

	public KeySizeSpec(int keySize) {
		this.keySize = keySize;
	}

	public int getKeySize() {
		return keySize;
	}
}
