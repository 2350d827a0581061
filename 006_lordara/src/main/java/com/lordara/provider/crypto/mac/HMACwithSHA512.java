/*
 * HMAC engine whose superclass gets the digest name "SHA512".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA512 extends HMAC {
	public HMACwithSHA512() {
		super("SHA512");
	}
}
