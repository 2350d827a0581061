/*
 * HMAC engine whose superclass gets the digest name "LSH512-224".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH512_224 extends HMAC {
	public HMACwithLSH512_224() {
		super("LSH512-224");
	}
}
