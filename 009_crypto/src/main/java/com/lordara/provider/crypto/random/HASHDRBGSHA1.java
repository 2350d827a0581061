package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG over SHA-1: the SecureRandom "HASHDRBGSHA1" (also "HASHDRBGSHA-1").
 */
public class HASHDRBGSHA1 extends HashDRBG {

	public HASHDRBGSHA1() {
		super("SHA1");
	}
}
