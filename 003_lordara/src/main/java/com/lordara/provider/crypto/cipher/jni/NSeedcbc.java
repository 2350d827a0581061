/*
 * SEED in CBC mode with PKCS5 padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedcbc extends NativeBlockCipher {

	public NSeedcbc() {
		super("SEED/CBC/PKCS5Padding", 16);
	}
}
