/*
 * HMAC engine whose superclass gets the digest name "SHA224".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA224 extends HMAC {
	public HMACwithSHA224() {
		super("SHA224");
	}
}
