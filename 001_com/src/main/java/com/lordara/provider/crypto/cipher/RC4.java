/*
 * RC4 stream cipher. Init stores the key's encoded bytes and builds the permutation S in
 * initializeS. Each processed byte is XORed with the next keystream byte, and because S, i and j
 * persist between calls, successive updates continue one stream. doFinal rebuilds S from the key,
 * so the next message starts the keystream from its beginning. Encryption and decryption are the
 * same XOR, so opmode is ignored.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class RC4
	extends CipherSpi
{
	/**
	 * Size of the permutation table; every index is reduced modulo this value.
	 */
	private static final int CODESPACE = 256;

	// pseudo-random sequence generator for key stream
	private int [] S = new int [CODESPACE];
	/**
	 * Encoded bytes of the current key; an empty key makes the i % key.length step in initializeS
	 * throw ArithmeticException.
	 */
	private byte [] key;
	/**
	 * Serve as loop counters during key setup and as keystream indices afterwards; initializeS
	 * resets both to 0.
	 */
	private int i, j;
	private int swapTemp;

	private void initializeS()
	{
		int [] S2 = new int [CODESPACE];
		for(i = 0; i < CODESPACE; i++)
		{
			S [i] = i;
			// Repeats the key cyclically across 256 slots, e.g. with a 5-byte key S2[7] is key[2];
			// & 0xff turns signed bytes into 0..255.
			S2 [i] = key[i % key.length] & 0xff;
		}
		i = 0;
		j = 0;
		for(i = 0; i < CODESPACE; i++)
		{
			// Key-scheduling step: j accumulates S[i] plus the key byte, and the swap scrambles S
			// into a key-dependent permutation.
			j = (j + S[i] + S2[i]) % CODESPACE;
			swapTemp = S[i];
			S[i] = S[j];
			S[j] = swapTemp;
		}
		// Clears the indices so keystream generation starts from i = j = 0.
		i = j = swapTemp = 0;
	}
	private byte nextPseudoRandom()
	{
		// Advances i, moves j by S[i] and swaps the two entries; the output byte is S at (S[i] +
		// S[j]) mod 256.
		i = (i + 1) % CODESPACE;
		j = (j + S[i]) % CODESPACE;
		// swap operation
		swapTemp = S[i];
		S[i] = S[j];
		S[j] = swapTemp;
		byte ret = (byte)S[(S[i] + S[j]) % CODESPACE];
		return ret;
	}

	protected void engineSetMode(String mode)
		throws NoSuchAlgorithmException
	{
		throw new NoSuchAlgorithmException("No mode nedded for RC4");
	}

	protected void engineSetPadding(String padding)
		throws NoSuchPaddingException
	{
		throw new NoSuchPaddingException("No padding nedded for RC4");
	}

	protected int engineGetBlockSize()
	{
		// A block size of 1 lets input of any length be processed without padding, so the output
		// length always equals the input length.
		return 1;
	}

	protected int engineGetOutputSize(int inputLen)
	{
		return inputLen;
	}

	protected byte[] engineGetIV()
	{
		return null;
	}

	protected AlgorithmParameters engineGetParameters()
	{
		return null;
	}

	/**
	 * opmode and random are unused; both the encrypt and decrypt modes reset the keystream for the
	 * given key.
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException
	{
		this.key = key.getEncoded();
		initializeS();
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException,InvalidAlgorithmParameterException
	{
		// we don't need extra algorithm parameters or SecureRandom.
		engineInit(opmode, key, random);
	}

	protected void engineInit(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException,InvalidAlgorithmParameterException
	{
		// we don't need extra algorithm parameters or SecureRandom.
		engineInit(opmode, key, random);
	}

	/**
	 * Allocates exactly inputLen bytes and advances the keystream by inputLen positions.
	 */
	protected byte[] engineUpdate(byte[] input, int inputOff,int inputLen)
	{
		byte [] xored = new byte [inputLen];
		for(int i =0; i < inputLen; i++)
		{
			xored [i] = (byte) (nextPseudoRandom() ^ input[i + inputOff]);
		}
		return xored;
	}

	protected int engineUpdate(byte[] input,int inputOff,int inputLen, byte[] output, int outputOff)
		throws ShortBufferException
	{
		// The loop variables i and j are locals that shadow the fields, so the keystream indices
		// move only through nextPseudoRandom; the output must have room for inputLen bytes from
		// outputOff.
		for(int i = inputOff, j = outputOff; i < inputOff + inputLen; i++, j++)
		{
			output [j] = (byte) (nextPseudoRandom() ^ input[i]);
		}
		return inputLen;
	}

	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException
	{
		// Rebuilds S after output is produced, so two doFinal calls on the same input give
		// identical results.
		byte [] ret = engineUpdate(input, inputOffset, inputLen);
		initializeS();
		return ret;
	}

	protected int engineDoFinal(byte[] input, int inputOff, int inputLen,
							byte[] output, int outputOff)
		throws ShortBufferException, IllegalBlockSizeException,
			BadPaddingException
	{
		int ret = engineUpdate(input, inputOff, inputLen, output, outputOff);
		initializeS();
		return ret;
	}
}
