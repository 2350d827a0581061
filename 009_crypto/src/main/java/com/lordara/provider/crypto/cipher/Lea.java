package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.LEAEngine;

/**
 * LEA (KS X 3246) core: the ECB/NoPadding engine, computed by Bouncy Castle's LEAEngine.
 */
public class Lea extends BlockCipher {
	public Lea() {
		super(new LEAEngine(), new LEAEngine());
	}
}
