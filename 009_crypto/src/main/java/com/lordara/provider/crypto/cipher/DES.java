package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESEngine;

/**
 * DES core: the ECB/NoPadding engine, computed by Bouncy Castle's DESEngine.
 */
public class DES extends BlockCipher {
	public DES() {
		super(new DESEngine(), new DESEngine());
	}
}
