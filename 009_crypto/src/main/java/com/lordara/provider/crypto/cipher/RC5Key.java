package com.lordara.provider.crypto.cipher;

/**
 * RC5 key in RAW format: an RC4Key under another algorithm name.
 */
public class RC5Key extends RC4Key {
	/** Default constructor, needed for deserialization. */
	public RC5Key() { }

	/** Constructs a RC5 key from a copy of the raw key bytes. */
	public RC5Key(byte[] rawKey) {
		super(rawKey);
	}

	public String getAlgorithm() {
		return "RC5";
	}
}
