/*
 * Computes a chained block-cipher MAC: each full input block is XORed with the previous cipher
 * output and passed to the cipher's update, whose result becomes the next chaining value. Bytes
 * collect in buffer, counted by pos, and doFinal zero-pads the tail and returns the first
 * macLength bytes of the last output. Init must run before update, since it allocates buffer and
 * out.
 */
package com.lordara.provider.crypto.mac;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.MacSpi;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class MAC extends MacSpi {
	private String algorithm = "DES";
	private Cipher cip;
	private int macLength;
	private Key key;
	private byte[] temp=new byte[1];
	private byte[] buffer;
	private byte[] out;
	private int pos;
	private int blocksize;


	public MAC(String alg, int blocksize, int macLength) {
		try {
			algorithm = alg;
			cip = Cipher.getInstance(algorithm, LordaraProvider.NAME);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		this.blocksize = blocksize;
		// Caps the tag at one block: blocksize 8 with macLength 16 gives 8.
		this.macLength = macLength > blocksize ? blocksize : macLength;
	}

	public MAC(String alg, int blocksize) {
		this(alg, blocksize,blocksize);
	}

	protected int _engineGetMacLength() {
		return this.macLength;
	}

	protected void _engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		if (params instanceof MacParameterSpec) {
			int m = ((MacParameterSpec) params).getMacLength();
			// Lengths outside 1..blocksize are ignored, and the current length stays.
			if (0 < m && m <= blocksize) {
				macLength = m;
			}
		}

		this.key = key;
		try {
			// 1 = encrypt mode
			cip.init(Cipher.ENCRYPT_MODE, key);
		}
		catch (Exception e) {
			if (e instanceof InvalidKeyException) {
				throw (InvalidKeyException) e;
			}
			// Other failures become an InvalidKeyException that keeps the original as its cause.
			InvalidKeyException ike = new InvalidKeyException(e.getMessage());
			ike.initCause(e);
			throw ike;
		}
		this.buffer = new byte[blocksize];
		this.out = new byte[blocksize];
		this.pos = 0;
	}

	private void setKey(Key key) {
		try {
			// 1 = encrypt mode
		    cip.init(Cipher.ENCRYPT_MODE, key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void _engineReset() {
		try {
			// A fresh cipher gets the stored key, and chaining restarts from a zero block.
			cip = Cipher.getInstance(algorithm, LordaraProvider.NAME);
		}
		catch (Exception e) {
		}
		this.setKey(key);
		this.out = new byte[blocksize];
		this.pos = 0;
	}

	protected void _engineUpdate(byte input) {
		temp[0]=input;
		engineUpdate(temp,0,1);
	}

	protected void _engineUpdate(byte[] input, int offset, int len) {
		// a full last block waits in the buffer: doFinal MACs it without a padding block
		while (len + pos > blocksize) {
			// Example: with blocksize 8, pos 5 and len 10, one block is chained with n 3, then 7
			// bytes stay buffered.
			int n = blocksize - pos;
			System.arraycopy(input, offset, buffer, pos, n);
			byte[] tt =  inputXor(buffer);
			out = cip.update(tt, 0, blocksize);

			offset += n;
			len -= n;
			pos = 0;
		}
		System.arraycopy(input, offset, buffer, pos, len);
		pos += len;
	}

	private byte[] inputXor(byte[] input) {
		byte[] xored = new byte[blocksize];

		for (int i = 0; i < blocksize; i++) {
			xored[i] = (byte) (input[i] ^ out[i]);
		}
		return xored;
	}

	protected byte[] _engineDoFinal() {
		// input pad
		byte[] t = new byte[blocksize - pos];

		// With pos 3 of 8, five zero bytes fill the buffer exactly, and the next line chains that
		// final block.
		engineUpdate(t, 0, t.length);
		out = cip.update(inputXor(buffer), 0, blocksize);

		byte[] result = new byte[macLength];
		System.arraycopy(out, 0, result, 0, macLength);
		// the next message starts anew, as HMAC's does
		this.out = new byte[blocksize];
		this.pos = 0;

		return result;

	}

}
