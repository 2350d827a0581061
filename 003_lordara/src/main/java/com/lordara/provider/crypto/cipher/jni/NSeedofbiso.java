/*
 * SEED in OFB mode without padding, given to NativeBlockCipher with 16.
 */
package com.lordara.provider.crypto.cipher.jni;

public class NSeedofbiso extends NativeBlockCipher {

	public NSeedofbiso() {
		super("SEED/OFB/NoPadding", 16);
	}
}
