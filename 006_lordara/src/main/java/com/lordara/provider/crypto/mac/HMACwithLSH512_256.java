/*
 * HMAC engine whose superclass gets the digest name "LSH512-256".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH512_256 extends HMAC {
	public HMACwithLSH512_256() {
		super("LSH512-256");
	}
}
