package com.lordara.provider.crypto.entropy;

/**
 * The entropy source of HashDRBG: entropy input and nonce, together 1.5 times
 * the hash length, collected from the operating system by EntropyB.
 */
public class EntropyAdapter extends Entropy {

	public byte[] collection(String hashAlg) {
		// SHA1 -> 20 bytes, SHA224 .. SHA512 -> 28 .. 64 bytes
		int hashLen = hashAlg.endsWith("1") ? 20 : Integer.parseInt(hashAlg.substring(hashAlg.length() - 3)) / 8;
		return new EntropyB().entropyCollectionOfOS(hashLen, 0, hashLen, Integer.MAX_VALUE, hashAlg, 1).array();
	}
}
