package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.ShortBufferException;

/**
 * CTR mode (ISO/IEC 10116): the counter block, starting at the IV, is
 * encrypted and XORed with one block of data, then incremented as one big
 * endian number; the same in both directions.
 */
public abstract class CTRWrapper extends OFBISOWrapper
{
	public CTRWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected int engineTransformBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws ShortBufferException
	{
		byte[] keyStream = new byte[blockSize];
		delegationCipher.update(iv, 0, blockSize, keyStream, 0);
		for (int i = blockSize - 1; i >= 0 && ++iv[i] == 0; i--)
			;
		// a last block cut short (NoPadding) gives only the bytes the output holds
		int n = Math.min(blockSize, out.length - outOff);
		for (int i = 0; i < n; i++)
			out[outOff + i] = (byte)(in[inOff + i] ^ keyStream[i]);
		return n;
	}
}
