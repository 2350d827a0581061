/*
 * HMAC engine whose superclass gets the digest name "MD5".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithMD5 extends HMAC {
	public HMACwithMD5() {
		super("MD5");
	}
}
