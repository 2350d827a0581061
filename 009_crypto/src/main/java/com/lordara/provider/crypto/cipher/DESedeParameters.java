package com.lordara.provider.crypto.cipher;

/**
 * DESede algorithm parameters: the IV as an OCTET STRING, as SEEDParameters
 * holds it.
 */
public class DESedeParameters extends SEEDParameters {
	protected String _engineToString() {
		return "Lordara DESedeParameters";
	}
}
