package com.lordara.provider.crypto.cipher;

/**
 * DESede key in RAW format: an RC4Key under another algorithm name.
 */
public class DESedeKey extends RC4Key {
	/** Default constructor, needed for deserialization. */
	public DESedeKey() { }

	/** Constructs a DESede key from a copy of the raw key bytes. */
	public DESedeKey(byte[] rawKey) {
		super(rawKey);
	}

	/** Constructs a three-key Triple DES key from its three DES keys. */
	public DESedeKey(byte[] key1, byte[] key2, byte[] key3) {
		super(join(key1, key2, key3));
	}

	private static byte[] join(byte[] key1, byte[] key2, byte[] key3) {
		byte[] key = new byte[24];
		System.arraycopy(key1, 0, key, 0, 8);
		System.arraycopy(key2, 0, key, 8, 8);
		System.arraycopy(key3, 0, key, 16, 8);
		return key;
	}

	public String getAlgorithm() {
		return "DESede";
	}
}
