/*
 * Builds PBE AlgorithmParameters with a fresh salt and a fixed iteration count. engineInit(size,
 * random) sets the salt length and the random source. engineGenerateParameters draws the salt and
 * falls back to HASHDRBGSHA256 when no source was given.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Generates PBE parameters (PBEParameters): a random salt, 8 bytes unless
 * <code>init(size)</code> gives another length, and an iteration count of 2048.
 */
public class PBEParameterGenerator extends AlgorithmParameterGeneratorSpi {
	private int saltLength = 8;
	private int iterationCount = 2048;
	private SecureRandom random;

	/**
	 * @param size salt length in bytes
	 */
	protected void engineInit(int size, SecureRandom random) {
		// The size is not checked. A size of 0 gives an empty salt, and a negative size fails
		// later, when the salt array is allocated.
		this.saltLength = size;
		this.random = random;
	}

	protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random)
			throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException("PBE parameters are generated from a salt length only");
	}

	protected AlgorithmParameters engineGenerateParameters() {
		try {
			if (random == null) {
				// The fallback source is stored in the field, so later calls reuse it.
				random = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
			}
			byte[] salt = new byte[saltLength];
			random.nextBytes(salt);
			AlgorithmParameters params = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
			params.init(new PBEParameterSpec(salt, iterationCount));
			return params;
		} catch (Exception e) {
			// The method declares no checked exceptions, so lookup and init failures are rethrown
			// unchecked, with the cause kept.
			throw new RuntimeException("PBE parameters: " + e.getMessage(), e);
		}
	}
}
