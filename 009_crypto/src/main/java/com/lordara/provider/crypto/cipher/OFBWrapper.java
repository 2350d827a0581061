package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * OFB mode with full block feedback, byte by byte: the IV is encrypted over
 * and over and the results are XORed with the data, in both directions.
 */
public abstract class OFBWrapper extends StreamWrapper
{
	private int used;

	public OFBWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		super._engineInit(opmode, key, params, random);
		used = 0;
	}

	protected byte encryptByte(byte inbyte)
	{
		if (used == 0)
			iv = delegationCipher.update(iv, 0, iv.length);
		byte outbyte = (byte)(inbyte ^ iv[used]);
		used = (used + 1) % iv.length;
		return outbyte;
	}

	protected byte decryptByte(byte inbyte)
	{
		return encryptByte(inbyte);
	}

	protected void encryptBlock(byte[] in, int inputOffset, byte[] out, int outputOffset, int len)
	{
		for (int i = 0; i < len; i++)
			out[outputOffset + i] = encryptByte(in[inputOffset + i]);
	}

	protected void decryptBlock(byte[] in, int inputOffset, byte[] out, int outputOffset, int len)
	{
		encryptBlock(in, inputOffset, out, outputOffset, len);
	}
}
