package com.lordara.provider.crypto.cipher;

import org.bouncycastle.crypto.engines.SEEDEngine;

/**
 * SEED (RFC 4269) core: the ECB/NoPadding engine, computed by Bouncy Castle's SEEDEngine.
 */
public class Seed extends BlockCipher {
	public Seed() {
		super(new SEEDEngine(), new SEEDEngine());
	}
}
