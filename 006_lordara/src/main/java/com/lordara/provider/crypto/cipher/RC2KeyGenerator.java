package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;
import com.lordara.cryptox.spec.RC2ParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * Key generator class of the RC2 algorithm. RC2KeyGenerator generates RC2Key.
 * It is initialized by whether SecureRandom only or SecureRandom with AlgorithmParameterSpec.<br><br> 
 * Only supported AlgorithmParameterSpec is <code>RC2ParameterSpec</code>.
 * @see com.lordara.cryptox.spec.RC2ParameterSpec
 * @see java.security.SecureRandom
 */
public class RC2KeyGenerator extends KeyGeneratorSpi {
	/**
	 * Stays null until an init that takes a SecureRandom, or until the first generateKey.
	 */
	SecureRandom rand;
	// key length in bytes
	private int len = 8;

	protected void _engineInit(AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidAlgorithmParameterException {
		if( params instanceof RC2ParameterSpec) {
			RC2ParameterSpec p = (RC2ParameterSpec)params;
			len = p.getEffectiveKeyBits();
			// Effective bits round up to whole bytes: 40 gives 5, 41 gives 6.
			len = (len + 7) / 8;
		} else {
			// A rejected spec leaves the default 8-byte length in place.
			len = 8;
			throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec");
		}
	}

	protected void _engineInit(SecureRandom random) {
		rand = random;
		// The default key length is 8 bytes, or 64 bits.
		len = 8;
	}

	protected void _engineInit(int strength, SecureRandom random) {
		rand = random;
		// Strength is in bits and rounds up: 128 gives 16 bytes, 100 gives 13.
		len = (strength + 7) / 8;
	}

	protected  SecretKey _engineGenerateKey() {
		// A default SecureRandom is created lazily when no init supplied one.
		if(rand == null) {
			rand = new SecureRandom();
		}
		byte[] bytes = new byte[len];
		RC2Key key = null;
		rand.nextBytes(bytes);
		key = new RC2Key(bytes);
		return key;
	}
}
