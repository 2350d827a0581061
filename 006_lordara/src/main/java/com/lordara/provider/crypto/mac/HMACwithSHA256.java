/*
 * HMAC engine whose superclass gets the digest name "SHA256".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA256 extends HMAC {
	public HMACwithSHA256() {
		super("SHA256");
	}
}
