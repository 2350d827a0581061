package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG over SHA-512: the SecureRandom "HASHDRBGSHA512" (also "HASHDRBGSHA-512").
 */
public class HASHDRBGSHA512 extends HashDRBG {

	public HASHDRBGSHA512() {
		super("SHA512");
	}
}
