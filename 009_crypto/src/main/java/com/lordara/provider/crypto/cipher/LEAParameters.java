package com.lordara.provider.crypto.cipher;

/**
 * LEA algorithm parameters: the IV as an OCTET STRING, as SEEDParameters
 * holds it.
 */
public class LEAParameters extends SEEDParameters {
	protected String _engineToString() {
		return "Lordara LEAParameters";
	}
}
