/*
 * HMAC engine whose superclass gets the digest name "LSH512-512".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH512_512 extends HMAC {
	public HMACwithLSH512_512() {
		super("LSH512-512");
	}
}
