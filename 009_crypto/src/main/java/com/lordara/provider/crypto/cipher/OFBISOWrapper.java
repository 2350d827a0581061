package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.ShortBufferException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * OFB mode (ISO/IEC 10116) with full block feedback: the IV is encrypted over
 * and over and each result is XORed with one block of data, in both
 * directions. The core therefore always encrypts.
 */
public abstract class OFBISOWrapper extends PaddableWrapper
{
	public OFBISOWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		super._engineInit(Cipher.ENCRYPT_MODE, key, params, random);
		this.cipherMode = opmode;
	}

	protected int _engineDoFinal(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws IllegalBlockSizeException, BadPaddingException
	{
		if (padding != NoPadding)
			return super._engineDoFinal(in, inOff, inLen, out, outOff);
		// the zero filled last block gives only as many bytes as came in
		byte[] exact = new byte[bufferedLength + inLen];
		int n = super._engineDoFinal(in, inOff, inLen, exact, 0);
		System.arraycopy(exact, 0, out, outOff, n);
		return n;
	}

	protected int engineTransformBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws ShortBufferException
	{
		byte[] keyStream = new byte[blockSize];
		delegationCipher.update(iv, 0, blockSize, keyStream, 0);
		iv = keyStream;
		// a last block cut short (NoPadding) gives only the bytes the output holds
		int n = Math.min(blockSize, out.length - outOff);
		for (int i = 0; i < n; i++)
			out[outOff + i] = (byte)(in[inOff + i] ^ keyStream[i]);
		return n;
	}
}
