package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.spec.LeaKeySpec;

import java.security.spec.KeySpec;

/**
 * LEA key factory: takes a LeaKeySpec or a RAW SecretKeySpec whose algorithm
 * name starts with "LEA".
 */
public class LeaKeyFactory extends AriaKeyFactory {
	public LeaKeyFactory() {
		super("LEA");
	}

	protected com.lordara.cryptox.SecretKey newKey(byte[] rawKey) {
		return new com.lordara.cryptox.spec.SecretKeySpec(rawKey, "LEA");
	}

	protected byte[] rawKey(KeySpec keySpec) {
		return (keySpec instanceof LeaKeySpec) ? ((LeaKeySpec) keySpec).getKey() : null;
	}
}
