package com.lordara.provider.crypto.cipher;

/**
 * RC2 key in RAW format: an RC4Key under another algorithm name.
 */
public class RC2Key extends RC4Key {
	/** Default constructor, needed for deserialization. */
	public RC2Key() { }

	/** Constructs a RC2 key from a copy of the raw key bytes. */
	public RC2Key(byte[] rawKey) {
		super(rawKey);
	}

	public String getAlgorithm() {
		return "RC2";
	}
}
