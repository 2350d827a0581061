package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.Cipher;

/**
 * CFB mode: the core encrypts the shift register (the IV first), the first
 * <code>len</code> bytes of the result are XORed with the data, and the
 * cipher text is shifted into the register. The segment size (CFB8 ... CFB128)
 * comes from the mode name, see <code>StreamWrapper</code>.
 */
public abstract class CFBWrapper extends StreamWrapper
{
	public CFBWrapper(Cipher delegation)
	{
		super(delegation);
	}

	protected void encryptBlock(byte[] in, int inputOffset, byte[] out, int outputOffset, int len)
	{
		byte[] keyStream = delegationCipher.update(iv, 0, iv.length);
		for (int i = 0; i < len; i++)
			out[outputOffset + i] = (byte)(in[inputOffset + i] ^ keyStream[i]);
		shiftBuffer(out, outputOffset, len);
	}

	protected void decryptBlock(byte[] in, int inputOffset, byte[] out, int outputOffset, int len)
	{
		byte[] cipherText = new byte[len];
		System.arraycopy(in, inputOffset, cipherText, 0, len);
		byte[] keyStream = delegationCipher.update(iv, 0, iv.length);
		for (int i = 0; i < len; i++)
			out[outputOffset + i] = (byte)(cipherText[i] ^ keyStream[i]);
		shiftBuffer(cipherText, 0, len);
	}

	protected byte encryptByte(byte inbyte)
	{
		byte[] b = { inbyte };
		encryptBlock(b, 0, b, 0, 1);
		return b[0];
	}

	protected byte decryptByte(byte inbyte)
	{
		byte[] b = { inbyte };
		decryptBlock(b, 0, b, 0, 1);
		return b[0];
	}
}
