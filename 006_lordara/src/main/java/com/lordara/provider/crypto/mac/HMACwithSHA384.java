/*
 * HMAC engine whose superclass gets the digest name "SHA384".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithSHA384 extends HMAC {
	public HMACwithSHA384() {
		super("SHA384");
	}
}
