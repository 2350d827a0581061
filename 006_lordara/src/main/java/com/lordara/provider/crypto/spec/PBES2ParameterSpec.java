package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.AlgorithmParameters;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of the PKCS#5 v2.0 encryption scheme PBES2: the PBKDF2 salt and
 * iteration count, the encryption scheme with its parameters, the length in
 * bytes of the key to derive, and the pseudo-random function of PBKDF2
 * (HMACwithSHA1 when none is given).
 */
public class PBES2ParameterSpec implements AlgorithmParameterSpec {

	private PBEParameterSpec pbeParameterSpec;
	private String algorithm;
	private int dkLen;
	private AlgorithmParameters cipherParameters;
	private String prfAlgorithm;

	public PBES2ParameterSpec(PBEParameterSpec pbeParameterSpec, String algorithm, int dkLen,
			AlgorithmParameters cipherParameters) {
		this(pbeParameterSpec, algorithm, dkLen, cipherParameters, "HMACwithSHA1");
	}

	public PBES2ParameterSpec(PBEParameterSpec pbeParameterSpec, String algorithm, int dkLen,
			AlgorithmParameters cipherParameters, String prfAlgorithm) {
		this.pbeParameterSpec = pbeParameterSpec;
		this.algorithm = algorithm;
		this.dkLen = dkLen;
		this.cipherParameters = cipherParameters;
		this.prfAlgorithm = prfAlgorithm;
	}

	public PBEParameterSpec getPBEParameterSpec() {
		return pbeParameterSpec;
	}

	/**
	 * @return the name of the encryption scheme, e.g. "SEEDcbc"
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	public int getDkLen() {
		return dkLen;
	}

	public AlgorithmParameters getCipherParameters() {
		return cipherParameters;
	}

	/**
	 * @return the MAC name of the PBKDF2 pseudo-random function, e.g. "HMACwithSHA256"
	 */
	public String getPRFAlgorithm() {
		return prfAlgorithm;
	}
}
