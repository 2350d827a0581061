package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Triple DES core (two or three keys): the ECB/NoPadding engine, computed by
 * Bouncy Castle's DESedeEngine.
 */
public class DESede extends BlockCipher {
	public DESede() {
		super(new DESedeEngine(), new DESedeEngine());
	}
}
