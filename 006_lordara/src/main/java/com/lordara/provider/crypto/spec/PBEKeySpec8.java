package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEKeySpec;

/**
 * A password for PKCS#5 password based encryption: each character becomes
 * one byte of the key (see <code>PKCS5KeyFactory.getPBEKey8</code>).
 */
public class PBEKeySpec8 extends PBEKeySpec {

	public PBEKeySpec8(char[] password) {
		super(password);
	}
}
