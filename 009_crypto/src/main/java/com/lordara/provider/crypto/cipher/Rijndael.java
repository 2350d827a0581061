package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * Rijndael core (128 bit blocks, i.e. AES): the ECB/NoPadding engine, computed
 * by Bouncy Castle's AESEngine.
 */
public class Rijndael extends BlockCipher {
	public Rijndael() {
		super(AESEngine.newInstance(), AESEngine.newInstance());
	}
}
