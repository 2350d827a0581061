package com.lordara.provider.crypto.cipher;

import java.security.spec.KeySpec;

import javax.crypto.spec.DESedeKeySpec;

/**
 * DESede key factory: takes a DESedeKeySpec or a RAW SecretKeySpec whose algorithm
 * name starts with "DESede".
 */
public class DESedeKeyFactory extends AriaKeyFactory {
	public DESedeKeyFactory() {
		super("DESede");
	}

	protected com.lordara.cryptox.SecretKey newKey(byte[] rawKey) {
		return new DESedeKey(rawKey);
	}

	protected byte[] rawKey(KeySpec keySpec) {
		return (keySpec instanceof DESedeKeySpec) ? ((DESedeKeySpec) keySpec).getKey() : null;
	}
}
