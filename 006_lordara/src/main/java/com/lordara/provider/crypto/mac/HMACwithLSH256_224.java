/*
 * HMAC engine whose superclass gets the digest name "LSH256-224".
 */
package com.lordara.provider.crypto.mac;

public class HMACwithLSH256_224 extends HMAC {
	public HMACwithLSH256_224() {
		super("LSH256-224");
	}
}
