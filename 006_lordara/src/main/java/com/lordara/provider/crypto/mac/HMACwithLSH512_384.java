/*
 * HMAC engine whose superclass gets the digest name "LSH512-384".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH512_384 extends HMAC {
	public HMACwithLSH512_384() {
		super("LSH512-384");
	}
}
