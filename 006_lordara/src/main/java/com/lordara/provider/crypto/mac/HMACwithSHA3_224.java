/*
 * HMAC engine whose superclass gets the digest name "SHA3-224".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA3_224 extends HMAC {
	public HMACwithSHA3_224() {
		super("SHA3-224");
	}
}
