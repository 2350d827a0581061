/*
 * HMAC engine whose superclass gets the digest name "SHA3-256".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA3_256 extends HMAC {
	public HMACwithSHA3_256() {
		super("SHA3-256");
	}
}
