/*
 * Produces random RC4 keys. The strength field holds the key length in bytes, rand is the random
 * source, and both are set by the engineInit overloads and read by engineGenerateKey.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class RC4KeyGenerator
	extends KeyGeneratorSpi
{
	int strength;
	SecureRandom rand;

	protected void engineInit(AlgorithmParameterSpec params,
						SecureRandom random)
		throws InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException
                        ("Does NOT Support AlgotithmParameterSpec");
	}
	protected void engineInit(SecureRandom random)
	{
		rand = random;
		// Defaults the key length to 16 bytes.
		strength = 16;
	}
	protected void engineInit(int strength, SecureRandom random)
	{
		rand = random;
		// Converts bits to bytes, rounding up: 40 gives 5, 128 gives 16 and 1 gives 1; 0 gives an
		// empty key.
		this.strength = (strength + 7) / 8;
	}
	protected SecretKey engineGenerateKey()
	{
		// Reached when no init ran or a null random was passed; the length is then reset to 16,
		// replacing any size set by engineInit(int, ...).
		if(this.rand == null)
		{
			this.rand = new SecureRandom();
			this.strength = 16;
		}
		byte[] bytes = new byte[strength];
		this.rand.nextBytes(bytes);

		RC4Key key = new RC4Key(bytes);

		return key;
	}
}
