package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG over SHA-224: the SecureRandom "HASHDRBGSHA224" (also "HASHDRBGSHA-224").
 */
public class HASHDRBGSHA224 extends HashDRBG {

	public HASHDRBGSHA224() {
		super("SHA224");
	}
}
