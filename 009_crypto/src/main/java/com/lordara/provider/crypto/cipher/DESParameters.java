package com.lordara.provider.crypto.cipher;

/**
 * DES algorithm parameters: the IV as an OCTET STRING, as SEEDParameters
 * holds it.
 */
public class DESParameters extends SEEDParameters {
	protected String _engineToString() {
		return "Lordara DESParameters";
	}
}
