package com.lordara.provider.crypto.cipher;

/**
 * DES key in RAW format: an RC4Key under another algorithm name.
 */
public class DESKey extends RC4Key {
	/** Default constructor, needed for deserialization. */
	public DESKey() { }

	/** Constructs a DES key from a copy of the raw key bytes. */
	public DESKey(byte[] rawKey) {
		super(rawKey);
	}

	public String getAlgorithm() {
		return "DES";
	}
}
