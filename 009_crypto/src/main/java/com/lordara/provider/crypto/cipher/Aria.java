package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.ARIAEngine;

/**
 * ARIA (RFC 5794) core: the ECB/NoPadding engine, computed by Bouncy Castle's ARIAEngine.
 */
public class Aria extends BlockCipher {
	public Aria() {
		super(new ARIAEngine(), new ARIAEngine());
	}
}
