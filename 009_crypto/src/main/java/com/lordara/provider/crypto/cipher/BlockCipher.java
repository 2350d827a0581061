/*
 * Runs a block cipher in ECB without padding. Init records the direction, an optional IV and the
 * key. Update transforms every whole block and holds a partial block in buffer until more input
 * arrives. doFinal accepts input only when buffered plus new bytes fill whole blocks. transform
 * picks encryptBlock or decryptBlock from the recorded opmode. The IV is stored only so that
 * _engineGetIV can return it; block transformation here never reads it.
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

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The ECB/NoPadding engine of a block cipher core. The mode wrappers
 * (ECB, CBC, OFB, CFB, CTR) run their blocks through it.
 * <p>
 * A core either overrides <code>setKey</code>, <code>encryptBlock</code> and
 * <code>decryptBlock</code>, or hands its arithmetic to a Bouncy Castle
 * lightweight engine, one instance for each direction.
 */
public abstract class BlockCipher extends CipherSpi {
	private int blockSize;
	private int opmode;
	private byte[] iv;
	/**
	 * Holds at most blockSize - 1 bytes left over from the last update, and bufferLength counts
	 * them.
	 */
	private byte[] buffer;
	private int bufferLength;
	/**
	 * There is one engine for each direction, and setKey keys both, so either direction runs
	 * without re-keying.
	 */
	private org.bouncycastle.crypto.BlockCipher encryptor;
	private org.bouncycastle.crypto.BlockCipher decryptor;

	/**
	 * A subclass using this constructor must call setBlockSize before any update, since the update
	 * arithmetic divides by blockSize.
	 */
	protected BlockCipher() {
	}

	protected BlockCipher(org.bouncycastle.crypto.BlockCipher encryptor,
			org.bouncycastle.crypto.BlockCipher decryptor) {
		this.encryptor = encryptor;
		this.decryptor = decryptor;
		setBlockSize(encryptor.getBlockSize());
	}

	protected void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
		this.buffer = new byte[blockSize];
		this.bufferLength = 0;
	}

	protected void setKey(Key key) throws InvalidKeyException {
		byte[] rawKey = key.getEncoded();
		if (rawKey == null)
			throw new InvalidKeyException("Key has no RAW encoding");
		setKey(new KeyParameter(rawKey));
	}

	/**
	 * Bouncy Castle reports a bad key, such as an ARIA key that is not 16, 24 or 32 bytes long, as
	 * a RuntimeException, and that becomes InvalidKeyException.
	 */
	protected void setKey(CipherParameters params) throws InvalidKeyException {
		try {
			encryptor.init(true, params);
			decryptor.init(false, params);
		} catch (RuntimeException e) {
			throw new InvalidKeyException("Invalid key: " + e.getMessage());
		}
	}

	/**
	 * The default ignores inLen and processes exactly one blockSize block; an override must return
	 * the number of bytes it wrote.
	 */
	protected int encryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws IllegalBlockSizeException {
		return encryptor.processBlock(in, inOff, out, outOff);
	}

	protected int decryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff)
		throws IllegalBlockSizeException {
		return decryptor.processBlock(in, inOff, out, outOff);
	}

	protected void _engineSetMode(String mode) throws NoSuchAlgorithmException {
		if (!mode.equals("ECB") && !mode.equals(""))
			throw new NoSuchAlgorithmException("This is ECB mode. Cannot change to " + mode);
	}

	protected void _engineSetPadding(String padding) throws NoSuchPaddingException {
		// Unlike the mode name, the padding name is compared ignoring case.
		if (!padding.equalsIgnoreCase("NoPadding") && !padding.equals(""))
			throw new NoSuchPaddingException("This is NoPadding mode. Cannot change to " + padding);
	}

	protected int _engineGetBlockSize() {
		return blockSize;
	}

	/**
	 * This is an upper bound: with 16-byte blocks, 5 buffered bytes and 20 new ones report 25,
	 * though update writes 16 and buffers 9.
	 */
	protected int _engineGetOutputSize(int inputLen) {
		return bufferLength + inputLen;
	}

	protected byte[] _engineGetIV() {
		return (iv == null) ? null : (byte[]) iv.clone();
	}

	protected AlgorithmParameters _engineGetParameters() {
		return null;
	}

	protected void _engineInit(int opmode, Key key, SecureRandom random)
		throws InvalidKeyException {
		try {
			_engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
		} catch (InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException(e.getMessage());
		}
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		// Only an IvParameterSpec or null is accepted, and null clears an IV left by an earlier
		// init.
		if (params instanceof IvParameterSpec)
			iv = ((IvParameterSpec) params).getIV();
		else if (params == null)
			iv = null;
		else
			throw new InvalidAlgorithmParameterException("ECB engine receives only IvParameterSpec");
		// opmode, the IV and the buffer change before setKey runs, so a rejected key still leaves
		// them updated.
		this.opmode = opmode;
		this.bufferLength = 0;
		setKey(key);
	}

	protected void _engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException {
		AlgorithmParameterSpec spec = null;
		if (params != null) {
			try {
				spec = params.getParameterSpec(IvParameterSpec.class);
			} catch (Exception e) {
				throw new InvalidAlgorithmParameterException("Couldn't get IvParameterSpec: " + e);
			}
		}
		_engineInit(opmode, key, spec, random);
	}

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen) {
		// The array is sized to exactly the whole blocks update will write, so the
		// ShortBufferException below cannot arise.
		byte[] out = new byte[(bufferLength + inputLen) / blockSize * blockSize];
		try {
			_engineUpdate(input, inputOffset, inputLen, out, 0);
		} catch (ShortBufferException e) {
			// can't be
		}
		return out;
	}

	/**
	 * Transforms every whole block of the buffered and given input and keeps
	 * the rest for the next call.
	 */
	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException {
		// Capacity is checked before any state changes. With 16-byte blocks, 10 buffered bytes and
		// 30 new ones, outLen is 32. Six bytes complete the buffer and give block one, the next 16
		// input bytes give block two, and the last 8 become the new buffer.
		int outLen = (bufferLength + inputLen) / blockSize * blockSize;
		if (output.length - outputOffset < outLen)
			throw new ShortBufferException("Output buffer too short: " + outLen + " bytes needed");
		int done = 0;
		try {
			// The buffer is completed first so that leftover bytes come before new ones. If
			// together they still fall short of a block, nothing is transformed and all input is
			// appended below.
			if (bufferLength > 0 && bufferLength + inputLen >= blockSize) {
				int fill = blockSize - bufferLength;
				System.arraycopy(input, inputOffset, buffer, bufferLength, fill);
				inputOffset += fill;
				inputLen -= fill;
				bufferLength = 0;
				done += transform(buffer, 0, output, outputOffset);
			}
			for (; inputLen >= blockSize; inputOffset += blockSize, inputLen -= blockSize)
				done += transform(input, inputOffset, output, outputOffset + done);
		} catch (IllegalBlockSizeException e) {
			throw new ShortBufferException(e.getMessage());
		}
		if (inputLen > 0) {
			System.arraycopy(input, inputOffset, buffer, bufferLength, inputLen);
			bufferLength += inputLen;
		}
		return done;
	}

	private int transform(byte[] in, int inOff, byte[] out, int outOff) throws IllegalBlockSizeException {
		// WRAP_MODE encrypts like ENCRYPT_MODE, and every other mode decrypts.
		if (opmode == javax.crypto.Cipher.ENCRYPT_MODE || opmode == javax.crypto.Cipher.WRAP_MODE)
			return encryptBlock(in, inOff, blockSize, out, outOff);
		return decryptBlock(in, inOff, blockSize, out, outOff);
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
		throws IllegalBlockSizeException, BadPaddingException {
		// Because the total is a whole number of blocks, update leaves the buffer empty and the
		// object ready for the next operation under the same key.
		checkFinalLength(inputLen);
		return _engineUpdate(input, inputOffset, inputLen);
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
		throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		checkFinalLength(inputLen);
		return _engineUpdate(input, inputOffset, inputLen, output, outputOffset);
	}

	private void checkFinalLength(int inputLen) throws IllegalBlockSizeException {
		// With 16-byte blocks, 8 buffered plus 8 new bytes pass, while 8 plus 9 fail. On failure
		// the buffered bytes are discarded so the next call starts empty.
		if ((bufferLength + inputLen) % blockSize != 0) {
			bufferLength = 0;
			throw new IllegalBlockSizeException("Input length not multiple of " + blockSize + " bytes");
		}
	}
}
