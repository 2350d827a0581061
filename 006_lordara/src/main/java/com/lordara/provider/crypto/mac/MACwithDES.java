package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC over DES (8-byte blocks); the raw ECB core, so that each block comes
 * out as soon as it goes in.
 */
public class MACwithDES extends MAC {
	public MACwithDES() {
		super("DES/ECB/NoPadding", 8);
	}
}
