package com.lordara.provider.crypto.random;

/**
 * Hash_DRBG over SHA-384: the SecureRandom "HASHDRBGSHA384" (also "HASHDRBGSHA-384").
 */
public class HASHDRBGSHA384 extends HashDRBG {

	public HASHDRBGSHA384() {
		super("SHA384");
	}
}
