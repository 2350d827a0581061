package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.ShortBufferException;

/**
 * ECB mode: each block goes through the core on its own.
 */
public abstract class ECBWrapper extends PaddableWrapper
{
	public ECBWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected int engineTransformBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws ShortBufferException
	{
		return delegationCipher.update(in, inOff, inLen, out, outOff);
	}
}
