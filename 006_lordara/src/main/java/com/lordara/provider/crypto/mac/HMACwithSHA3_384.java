/*
 * HMAC engine whose superclass gets the digest name "SHA3-384".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA3_384 extends HMAC {
	public HMACwithSHA3_384() {
		super("SHA3-384");
	}
}
