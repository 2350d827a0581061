/*
 * HMAC engine whose superclass gets the digest name "HAS160".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithHAS160 extends HMAC {
	public HMACwithHAS160() {
		super("HAS160");
	}
}
