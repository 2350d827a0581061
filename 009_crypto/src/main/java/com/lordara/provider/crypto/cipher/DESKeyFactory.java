package com.lordara.provider.crypto.cipher;

import java.security.spec.KeySpec;

import javax.crypto.spec.DESKeySpec;

/**
 * DES key factory: takes a DESKeySpec or a RAW SecretKeySpec whose algorithm
 * name starts with "DES".
 */
public class DESKeyFactory extends AriaKeyFactory {
	public DESKeyFactory() {
		super("DES");
	}

	protected com.lordara.cryptox.SecretKey newKey(byte[] rawKey) {
		return new DESKey(rawKey);
	}

	protected byte[] rawKey(KeySpec keySpec) {
		return (keySpec instanceof DESKeySpec) ? ((DESKeySpec) keySpec).getKey() : null;
	}
}
