package com.lordara.provider.crypto.mac;

/**
 * CBC-MAC over DESede (8-byte blocks); the raw ECB core, so that each block comes
 * out as soon as it goes in.
 */
public class MACwithDESede extends MAC {
	public MACwithDESede() {
		super("DESede/ECB/NoPadding", 8);
	}
}
