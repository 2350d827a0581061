package com.lordara.provider.crypto.cipher;

/**
 * ARIA key in RAW format: an RC4Key under another algorithm name.
 */
public class AriaKey extends RC4Key {
	/** Default constructor, needed for deserialization. */
	public AriaKey() { }

	/** Constructs a ARIA key from a copy of the raw key bytes. */
	public AriaKey(byte[] rawKey) {
		super(rawKey);
	}

	public String getAlgorithm() {
		return "ARIA";
	}
}
