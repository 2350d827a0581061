package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The length in bytes of the MAC that a block cipher MAC returns.
 */
public class MacParameterSpec implements AlgorithmParameterSpec {

	private int macLength;

	public MacParameterSpec(int macLength) {
		this.macLength = macLength;
	}

	public int getMacLength() {
		return macLength;
	}
}
