package com.lordara.provider.crypto.entropy;

/**
 * Entropy collection on HP-UX: the same Unix sources as on Solaris
 * (random device, shell, process and system state).
 */
public class HpEntropy extends SolarisEntropy {

	public HpEntropy(String hashAlg) {
		super(hashAlg);
	}
}
