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

import javax.crypto.spec.IvParameterSpec;

/**
 * Block cipher Wrapper
 */
public abstract class StreamWrapper extends Wrapper {
	/**
	 * Constructor
	 * @param delegationCipher the block cipher
	 */
	public StreamWrapper(Cipher delegationCipher) {
		super(delegationCipher);
	}

	protected abstract byte encryptByte(byte b);

	protected abstract byte decryptByte(byte b);
	
	protected int encryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		throw new RuntimeException("Don't call me~~~");
	}
	
	protected int decryptBlock(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		throw new RuntimeException("Don't call me~~~");
	}
	
	protected abstract void encryptBlock(byte[] in, int inOff, byte[] out, int outOff, int len);

	protected abstract void decryptBlock(byte[] in, int inOff, byte[] out, int outOff, int len);
	
	/**
	 * Initialize this cipher
	 * 
	 * @param opmode algorithm mode
	 * @param key key
	 * @param params algorithm parameters
	 * @param random random
	 * @exception InvalidKeyException
	 * @exception InvalidAlgorithmParameterException
	 */
	protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
		cipherMode = opmode;
		this.random = random;

		if( params == null || params instanceof IvParameterSpec) {
			delegationCipher.init(Cipher.ENCRYPT_MODE, key, random);
			if( params != null ) {
				int blockSize = delegationCipher.getBlockSize();
				if (!(params instanceof IvParameterSpec))
					throw new InvalidAlgorithmParameterException("StreamWrapper receives only IvParameterSpec");
				iv = new byte[delegationCipher.getBlockSize()];
				System.arraycopy( ((IvParameterSpec)params).getIV(), 0,
						iv, 0, blockSize );
				originalIV = (byte[]) iv.clone();

				parameters = params;
			}
		}
		else {
			delegationCipher.init(Cipher.ENCRYPT_MODE, key, params, random);
			iv = delegationCipher.getIV();
			originalIV = (byte[]) iv.clone();
		}

		blockSize = delegationCipher.getBlockSize();
	}

	/**
	 * Get Key size
	 * @param key key
	 * @return key size in bits
	 * @exception InvalidKeyException
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		return key.getEncoded().length * 8;
	}

	/**
	 * InternalGet this Cipher's block size
	 * @param inputLength size of input message in byte
	 * @return the block size of this cipher
	 */
	protected int engineGetBlockSize(int inputLength) {
		return 1;
	}

	/**
	 * Get output size
	 * @param inputLength size of input message in byte
	 * @return the expected size of output message, in bytes
	 */
	protected int engineGetOutputSize(int inputLength) {
		return inputLength;
	}

	/**
	 * Update data this cipher
	 * 
	 * @param input  input message buffer
	 * @param inputOffset input offset
	 * @param inputLen input length
	 * @return new message
	 */
	protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
		byte[] out = new byte[inputLen];
		try {
			engineUpdate(input, inputOffset, inputLen, out, 0);
		} catch (ShortBufferException e) {
			// never happens at this point
		}
		return out;
	}


	/**
	 * Update data this cipher
	 * 
	 * @param input  input message buffer
	 * @param inputOffset input offset
	 * @param inputLen input length
	 * @param output the output message array 
	 * @param outputOffset output offset
	 * @return the number of byte updated
	 * @exception ShortBufferException
	 */
	protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws ShortBufferException {
		int length = 0;

		try {
			length = engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
		} catch (IllegalBlockSizeException e) {
		} catch (BadPaddingException e) {
		}

		return length;
	}


	/**
	 * Crypt cipher
	 * 
	 * @param input  input message buffer
	 * @param inputOffset input offset
	 * @param inputLen input length
	 * @return new message
	 * @exception IllegalBlockSizeException
	 * @exception BadPaddingException
	 */
	protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen) throws IllegalBlockSizeException, BadPaddingException {
		byte[] out = new byte[inputLen];

		engineDoFinal(input, inputOffset, inputLen, out, 0);

		return out;
	}


	/**
	 * Crypt cipher
	 * 
	 * @param input  input message buffer
	 * @param inputOffset input offset
	 * @param inputLen input length
	 * @param output the output message array 
	 * @param outputOffset output offset
	 * @return the number of byte updated
	 * @exception IllegalBlockSizeException
	 * @exception BadPaddingException
	 */
	protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalBlockSizeException, BadPaddingException {
		if( this instanceof CFBWrapper) {
			int bsize = delegationCipher.getBlockSize();
			for (int i=0;i<inputLen;i+=bsize) {
				if (cipherMode == Cipher.ENCRYPT_MODE)
					encryptBlock(input, inputOffset+i, output, outputOffset+i, Math.min(bsize, inputLen-i));
				else if (cipherMode == Cipher.DECRYPT_MODE)
					decryptBlock(input, inputOffset+i, output, outputOffset+i, Math.min(bsize, inputLen-i));

			}
			return inputLen;
		} else {
			for(int i=0;i<inputLen;i++) {
				if (cipherMode == Cipher.ENCRYPT_MODE)
					output[outputOffset+i] = encryptByte(input[inputOffset+i]);
				
					
				else if (cipherMode == Cipher.DECRYPT_MODE)
					output[outputOffset+i] = decryptByte(input[inputOffset+i]);
			}
			return inputLen;
		}
	}

	protected void shiftBuffer(byte fill) {
		for(int i=0;i<iv.length-1;i++) iv[i] = iv[i+1];

		iv[iv.length-1] = fill;
	}

	protected void shiftBuffer(byte[] input, int inputOff, int bsize) {
		for(int i=0;i<iv.length-bsize;i++) {
			iv[i] = iv[i+bsize];
		}

		for(int i=iv.length-bsize;i<iv.length;i++){
			iv[i] = input[inputOff++];
		}
	}
}
