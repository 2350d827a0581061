/*
 * SEED in CFB mode without padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcfbiso extends NativeBlockCipher {

	public NSeedcfbiso() {
		super("SEED/CFB/NoPadding", 16);
	}
}
