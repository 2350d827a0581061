/*
 * HMAC engine whose superclass gets the digest name "LSH256-256".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH256_256 extends HMAC {
	public HMACwithLSH256_256() {
		super("LSH256-256");
	}
}
