/*
 * SEED in CTR mode without padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedctriso extends NativeBlockCipher {

	public NSeedctriso() {
		super("SEED/CTR/NoPadding", 16);
	}
}
