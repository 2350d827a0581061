/*
 * HMAC engine whose superclass gets the digest name "SHA3-512".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA3_512 extends HMAC {
	public HMACwithSHA3_512() {
		super("SHA3-512");
	}
}
