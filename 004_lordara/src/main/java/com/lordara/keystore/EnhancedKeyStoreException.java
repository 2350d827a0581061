package com.lordara.keystore;

/**
 * Thrown when an entry of an EnhancedKeyStore can't be encrypted, decrypted or
 * read, or when the keystore's MAC can't be computed.
 */
public class EnhancedKeyStoreException extends Exception {

	public EnhancedKeyStoreException() {
		super();
	}

	public EnhancedKeyStoreException(String message) {
		super(message);
	}
}
