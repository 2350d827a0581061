/*
 * HMAC engine whose superclass gets the digest name "SHA1".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA1 extends HMAC {
	public HMACwithSHA1() {
		super("SHA1");
	}
}
