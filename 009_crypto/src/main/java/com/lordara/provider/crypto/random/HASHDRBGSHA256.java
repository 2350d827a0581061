package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG over SHA-256: the SecureRandom "HASHDRBGSHA256" (also "HASHDRBGSHA-256").
 */
public class HASHDRBGSHA256 extends HashDRBG {

	public HASHDRBGSHA256() {
		super("SHA256");
	}
}
