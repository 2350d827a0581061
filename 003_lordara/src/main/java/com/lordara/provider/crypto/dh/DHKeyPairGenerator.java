/*
 * Generates Diffie-Hellman key pairs. It either reuses a prime and generator supplied through
 * initialize(spec), or asks the provider's DH parameter generator for new ones at keySize bits.
 * generateKeyPair fills in any unset values first: an exponent size of keySize-1 and a fresh
 * SecureRandom. It then draws a random private value x and computes the public value g^x mod p.
 * Both key objects carry the same prime, generator and exponent size.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

public class DHKeyPairGenerator extends KeyPairGenerator {
	private BigInteger publicValue, privateValue, prime, generator;
	/**
	 * keySize is the prime's bit length, and exponentSize is the private value's bit length. An
	 * exponentSize of 0 means it is derived from keySize at generation time.
	 */
	private int keySize = 2048, exponentSize = 0;
	private SecureRandom random;
	private boolean needsParams = false;
	private static Class paramSpecClass;

	public DHKeyPairGenerator() {
		super("DH");
	}

	public KeyPair generateKeyPair() {
		AlgorithmParameterGenerator generator;
		AlgorithmParameterSpec paramSpec;

		if (exponentSize == 0)
		{
			// The default exponent is one bit shorter than the prime: 2048 gives 2047. The value
			// is written back, so later calls reuse it until an initialize call resets it.
			exponentSize = keySize-1;
		}

		if (random == null)
		{
			random = new SecureRandom();
		}

		// needsParams is not cleared after generation. After initialize(int), every call therefore
		// builds fresh parameters; after initialize(spec), the supplied P and G are reused.
		if (!(prime != null && this.generator != null) || needsParams)
		{
			try {
				// The local variable named generator shadows the field, so in this method the
				// group's generator is referred to as this.generator.
				generator = AlgorithmParameterGenerator.getInstance("DH", LordaraProvider.NAME);
			} catch(NoSuchAlgorithmException nae) { throw new IllegalStateException("generator uninitialised"); }
			catch(NoSuchProviderException nae) { throw new IllegalStateException("Lordara Provider is not properly initialized"); }	
			generator.init(keySize, random);
			try {
				paramSpec = generator.generateParameters().getParameterSpec((paramSpecClass == null ? (paramSpecClass = loadClass("com.lordara.cryptox.spec.DHParameterSpec")) : paramSpecClass));
				prime = ((DHParameterSpec)paramSpec).getP();
				this.generator = ((DHParameterSpec)paramSpec).getG();
			} catch (InvalidParameterSpecException ae) {
				throw new RuntimeException(ae.getMessage());
			}
		}
		// x is uniform over 0 to 2^exponentSize - 1.
		privateValue = new BigInteger(exponentSize, random);
		publicValue = this.generator.modPow(privateValue, prime);

		try {
			return new KeyPair(new DHPublicKeyImpl(publicValue, prime, this.generator, exponentSize), new DHPrivateKeyImpl(privateValue, prime, this.generator, exponentSize));

		} catch (Exception ie) {
			ie.printStackTrace();
			return null;
		}
	}

	public void initialize(final int keySize) {
		this.keySize = keySize;
		exponentSize = 0;
		random = new SecureRandom();
		needsParams = true;
	}

	public void initialize(final int keySize, final SecureRandom random) {
		this.keySize = keySize;
		exponentSize = 0;
		this.random = random;
		needsParams = true;
	}

	public void initialize(final AlgorithmParameterSpec params, final SecureRandom random) throws InvalidAlgorithmParameterException {
		if (!(params instanceof DHParameterSpec)) {
			throw new InvalidAlgorithmParameterException("Bad parameter spec");
		}

		this.random = random;
		prime = ((DHParameterSpec)params).getP();
		generator = ((DHParameterSpec)params).getG();
		needsParams = false;
		// keySize follows the prime, and L from the spec must be 0 or below that bit length. For a
		// 2048-bit prime, L = 2048 is rejected and L = 256 is accepted.
		keySize = prime.bitLength();
		exponentSize = ((DHParameterSpec)params).getL();
		if (exponentSize != 0 && exponentSize >= keySize) {
			throw new InvalidAlgorithmParameterException("Exponent must be smaller than modulus");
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
