/*
 * SEED in ECB mode without padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeed extends NativeBlockCipher {

	public NSeed() {
		super("SEED/ECB/NoPadding", 16);
	}
}
