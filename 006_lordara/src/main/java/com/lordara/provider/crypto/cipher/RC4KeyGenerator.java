/*
 * Generates random RC4 keys: an init call stores a SecureRandom and a key length in bytes, and
 * each generateKey call fills that many random bytes into a new RC4Key. Without a prior init, it
 * falls back to a new SecureRandom and 16 bytes.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 *
 * This class implements the RC4 key generator.
 *
 */
public class RC4KeyGenerator extends KeyGeneratorSpi {
	
	/** key length in bytes */
	int strength;
	SecureRandom rand;

	protected void _engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
	  throw new InvalidAlgorithmParameterException("Does NOT Support AlgotithmParameterSpec");
	}

	protected void _engineInit(SecureRandom random) {
	  this.rand = random;
	  this.strength = 128>>3;
	}
	
	protected void _engineInit(int strength, SecureRandom random) {
	  this.rand = random;
	  // The bit count becomes bytes by a shift, so 40 gives 5 and a count not divisible by 8
	  // rounds down.
	  this.strength = strength>>3;
	}
	
	protected SecretKey _engineGenerateKey() {
		RC4Key key;
		byte[] bytes;
		
		if (this.rand == null) {
			this.rand = new SecureRandom();
			this.strength = 128>>3;
		}
		
		bytes = new byte[this.strength];
		this.rand.nextBytes(bytes);
		key = new RC4Key(bytes);
		return key;
	}
}
