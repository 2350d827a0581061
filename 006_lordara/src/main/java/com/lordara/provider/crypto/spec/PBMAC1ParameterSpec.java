package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the PKCS#5 v2.0 MAC scheme PBMAC1: the PBKDF2 salt and
 * iteration count, the MAC algorithm with its parameters (or null) and the
 * length in bytes of the MAC key to derive.
 */
public class PBMAC1ParameterSpec implements AlgorithmParameterSpec {

	private PBEParameterSpec pbeParameterSpec;
	private String algorithm;
	private int dkLen;
	private AlgorithmParameterSpec macParameterSpec;

	public PBMAC1ParameterSpec(PBEParameterSpec pbeParameterSpec, String algorithm, int dkLen,
			AlgorithmParameterSpec macParameterSpec) {
		this.pbeParameterSpec = pbeParameterSpec;
		this.algorithm = algorithm;
		this.dkLen = dkLen;
		this.macParameterSpec = macParameterSpec;
	}

	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	/**
	 * @return the MAC algorithm name, e.g. "HMACwithSHA256"
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	public int getDkLen() {
		return dkLen;
	}

	public AlgorithmParameterSpec getMacParameterSpec() {
		return macParameterSpec;
	}
}
