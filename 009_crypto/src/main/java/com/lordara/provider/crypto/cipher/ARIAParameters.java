package com.lordara.provider.crypto.cipher;

/**
 * ARIA algorithm parameters: the IV as an OCTET STRING, as SEEDParameters
 * holds it.
 */
public class ARIAParameters extends SEEDParameters {
	protected String _engineToString() {
		return "Lordara ARIAParameters";
	}
}
