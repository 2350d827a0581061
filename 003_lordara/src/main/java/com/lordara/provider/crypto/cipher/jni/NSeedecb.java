/*
 * SEED in ECB mode with PKCS5 padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedecb extends NativeBlockCipher {

	public NSeedecb() {
		super("SEED/ECB/PKCS5Padding", 16);
	}
}
