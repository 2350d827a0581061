package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEKeySpec;

/**
 * A password for PKCS#12 password based encryption: the key is the password as
 * a BMPString, two bytes a character, with two zero bytes at the end (see
 * <code>PKCS5KeyFactory.getPBEKey16</code>).
 */
public class PBEKeySpec16 extends PBEKeySpec {

	public PBEKeySpec16(char[] password) {
		super(password);
	}
}
