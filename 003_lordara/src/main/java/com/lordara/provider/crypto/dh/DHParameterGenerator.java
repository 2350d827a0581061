/*
 * Produces Diffie-Hellman domain parameters by reusing the provider's DSA parameter generator. It
 * generates DSA parameters with primeSize bits, takes their P and G, pairs them with exponentSize
 * as L, and returns them wrapped in the provider's DH AlgorithmParameters. Either engineInit may
 * run first; without one, the default sizes and a null random are used.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHGenParameterSpec;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

public class DHParameterGenerator extends AlgorithmParameterGeneratorSpi {
	private SecureRandom random;
	/**
	 * Defaults apply when no init has run: a 1024-bit prime and a 512-bit private exponent.
	 */
	private int primeSize = 1024, exponentSize = 512;	
	private static Class dsaSpecClass;

	/**
	 * This init changes only the prime size; exponentSize keeps its default or its earlier value.
	 */
	protected void engineInit(final int primeSize, final SecureRandom random) {
		this.primeSize = primeSize;
		this.random = random;
	}
	
	protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(params instanceof DHGenParameterSpec)) {
			throw new InvalidAlgorithmParameterException("Unsupported param spec");
		}
		
		this.random = random;
	    exponentSize = ((DHGenParameterSpec)params).getExponentSize();
	    primeSize = ((DHGenParameterSpec)params).getPrimeSize();
	}
	
	protected AlgorithmParameters engineGenerateParameters() {
		AlgorithmParameterGenerator generator;
		AlgorithmParameters ap;
		DHParameterSpec dhSpec;
		DSAParameterSpec dsaSpec;
		
		try {
			generator = AlgorithmParameterGenerator.getInstance("DSA", LordaraProvider.NAME);
			generator.init(primeSize, random);
			ap = generator.generateParameters();
			dsaSpec = ((DSAParameterSpec)ap.getParameterSpec((dsaSpecClass == null ? (dsaSpecClass = loadClass("java.security.spec.DSAParameterSpec")) : dsaSpecClass)));
			// The DSA subgroup order Q is not carried into the DH spec.
			dhSpec = new DHParameterSpec(dsaSpec.getP(), dsaSpec.getG(), exponentSize);
			ap = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
			ap.init(dhSpec);
			return ap;
		} catch (final Exception ie) {
			ie.printStackTrace();
			return null;
		}	
	}

	private static Class loadClass(final String name) {
		try {
			return Class.forName(name);
		} catch (final ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
