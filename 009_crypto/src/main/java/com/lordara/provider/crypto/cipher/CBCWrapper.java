package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.ShortBufferException;

/**
 * CBC mode: a plain text block is XORed with the previous cipher text block
 * (the IV first) before it goes through the core.
 */
public abstract class CBCWrapper extends PaddableWrapper
{
	public CBCWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected int engineTransformBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws ShortBufferException
	{
		byte[] block = new byte[blockSize];
		if (cipherMode == Cipher.ENCRYPT_MODE)
		{
			for (int i = 0; i < blockSize; i++)
				block[i] = (byte)(in[inOff + i] ^ iv[i]);
			delegationCipher.update(block, 0, blockSize, out, outOff);
			System.arraycopy(out, outOff, iv, 0, blockSize);
		}
		else
		{
			byte[] cipherText = new byte[blockSize];
			System.arraycopy(in, inOff, cipherText, 0, blockSize);
			delegationCipher.update(cipherText, 0, blockSize, block, 0);
			for (int i = 0; i < blockSize; i++)
				out[outOff + i] = (byte)(block[i] ^ iv[i]);
			iv = cipherText;
		}
		return blockSize;
	}
}
