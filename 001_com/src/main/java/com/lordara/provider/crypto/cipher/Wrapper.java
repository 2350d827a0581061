package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherSpi;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.NoSuchPaddingException;
import com.lordara.cryptox.ShortBufferException;
import com.lordara.provider.AutoJCE;
import com.lordara.util.ExceptionUtil;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;

/**
 * Block cipher Wrapper
 */
public abstract class Wrapper extends CipherSpi {
	// delegation cipher
	protected Cipher delegationCipher;
	// block size
	protected int blockSize;
	// random
	protected SecureRandom random = null;
	// mode
	protected int cipherMode = 0;
	// key
	protected Key key;
	// initial vector
	protected byte[] iv;
	/**
	 * The IV as fixed at init. engineDoFinal restores iv from it, and engineGetIV returns a copy
	 * of it.
	 */
	protected byte[] originalIV;
	// parameter
	protected AlgorithmParameterSpec parameters;
	/**
	 * This is non-null only inside engineInit(AlgorithmParameters) after spec conversion failed,
	 * and the finally block there clears it.
	 */
	private AlgorithmParameters delegationParams; // the delegate's own parameters, see below
	

	/**
	 * Constructor
	 * @param delegationCipher the block cipher
	 */
	public Wrapper(Cipher delegationCipher) {
		// The delegate is stored but not initialized; every engineInit overload initializes it.
		this.delegationCipher = delegationCipher;
	}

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
		this.key = key;
		params = (AlgorithmParameterSpec)AutoJCE.toJCEX(params);

		if( params == null 
			|| params instanceof IvParameterSpec 
			|| params instanceof com.lordara.cryptox.spec.IvParameterSpec ) {
			
			// delegationParams is set only when called from the AlgorithmParameters overload. It
			// makes the delegate receive the same parameters again.
			if (delegationParams == null)
				delegationCipher.init(opmode, key, random );
			else
				delegationCipher.init(opmode, key, delegationParams, random);
			if( params != null ) {
				// Only the javax IvParameterSpec passes this check; any other accepted spec type
				// ends in InvalidAlgorithmParameterException.
				int blockSize = delegationCipher.getBlockSize();
				if (!(params instanceof IvParameterSpec))
					throw new InvalidAlgorithmParameterException("Wrapper receives only IvParameterSpec");
				iv = new byte[blockSize];

				// An IV shorter than the block size is rejected here, so with a 16-byte block an
				// 8-byte IV fails. Bytes beyond the block size are ignored.
				try {
					System.arraycopy( ((IvParameterSpec)params).getIV(), 0,
							iv, 0, blockSize );
					originalIV = (byte[]) iv.clone();
				} catch (ArrayIndexOutOfBoundsException e) {
					throw new InvalidAlgorithmParameterException("Given initial vector is too short");
				}

				parameters = params;
			}
		}
		else {
			// Any other spec is interpreted by the delegate, and the IV is taken from it.
			delegationCipher.init(opmode, key, params, random);
			iv = delegationCipher.getIV();
			originalIV = (byte[]) iv.clone();
		}

		// This is read after every branch, so engineGetBlockSize and the random-IV overload see
		// the delegate's block size.
		blockSize = delegationCipher.getBlockSize();
	}

	/**
	 * Initialize this cipher
	 * 
	 * @param opmode algorithm mode
	 * @param key key
	 * @param random random
	 * @exception InvalidKeyException
	 */
	protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
		// random must not be null, because nextBytes is called on it. Parameter errors are
		// rethrown as InvalidKeyException because this signature cannot declare them.
		this.key = key;
		try {
			engineInit(opmode, key, (AlgorithmParameterSpec)null, random);
		} catch (java.security.InvalidAlgorithmParameterException e) {
			throw new InvalidKeyException("Wrapper: InvalidAlgorithmParameterException: "+e.getMessage());
		}

		iv = new byte[blockSize];
		random.nextBytes(iv);
		originalIV = (byte[]) iv.clone();
	}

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
	protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		this.key = key;

		AlgorithmParameterSpec ips = null;
		if (params != null) {
			try {
				// ips is still null at this point, so the javax IvParameterSpec class is the one
				// requested.
				if (ips instanceof com.lordara.cryptox.spec.IvParameterSpec) {
					ips = params.getParameterSpec(cryptoxIvSpecClass != null ? cryptoxIvSpecClass
					:(cryptoxIvSpecClass = getClassForName("com.lordara.cryptox.spec.IvParameterSpec")));
				} else {
					ips = params.getParameterSpec(javaxIvSpecClass != null ? javaxIvSpecClass
					:(javaxIvSpecClass = getClassForName("javax.crypto.spec.IvParameterSpec")));
				}
			} catch (Exception e) {
				// If no IV spec can be extracted, the delegate is initialized directly from params
				// and the IV is read back. delegationParams keeps params so that the engineInit
				// call below reinitializes the delegate the same way. When both attempts fail, the
				// error reports both causes.
				try {
					cipherMode = opmode;
					this.random = random;
					delegationCipher.init(opmode, key, params, random);
					iv = delegationCipher.getIV();
					originalIV = (byte[]) iv.clone();
					delegationParams = params; // kept when the delegate is initialized again below
				} catch (Exception ee) {
					throw new InvalidAlgorithmParameterException("Wrapper: IvParameterSpec convert error: "+ExceptionUtil.toString(e)+"|"+ee);
				}
			}
		}
		try {
			// After the fallback ips is null, so the iv read from the delegate above is kept.
			engineInit(opmode, key, ips, random);
		} finally {
			// Cleared even on failure, so a later init never reuses these parameters.
			delegationParams = null;
		}
	}

	/**
	 * Resolves a class that is expected on the classpath. A missing class becomes
	 * NoClassDefFoundError, and the result is cached in the static fields below.
	 */
	private static Class getClassForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) { //never happens
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	private static Class cryptoxIvSpecClass;
	private static Class javaxIvSpecClass;

	/**
	 * Get the initial vector
	 * @return a copy of the initial vector
	 */
	protected byte[] engineGetIV() {
		// This returns the IV fixed at init, not the running iv.
		return (byte[]) originalIV.clone();
	}

	/**
	 * Get output size
	 * @param inputLen size of input message in byte
	 * @return the expected size of output message, in bytes
	 */
	protected int engineGetOutputSize(int inputLen) {
		return delegationCipher.getOutputSize(inputLen);
	}

	/**
	 * Get Key size
	 * @param key key
	 * @return key size in bits
	 * @exception InvalidKeyException
	 */
	protected int engineGetKeySize(Key key) throws InvalidKeyException {
		// A key with no encoding gives InvalidKeyException. Otherwise bits are bytes times 8, so a
		// 16-byte key gives 128.
		byte[] k = key.getEncoded();
		try {
			if (k == null) throw new InvalidKeyException();
		} catch (IllegalStateException ie) {
		}		
		catch (Exception e) {
			e.printStackTrace();
			throw new InvalidKeyException();
		}

		return k.length * 8;
	}

	/**
	 * InternalGet this Cipher's block size
	 * @return the block size of this cipher
	 */
	protected int engineGetBlockSize() {
		return blockSize;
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
		// Each final call resets the working iv so the next message starts from the initial IV.
		if (originalIV != null)
			iv = (byte[]) originalIV.clone();

		return delegationCipher.doFinal(input, inputOffset, inputLen);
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
		if (originalIV != null)
			iv = (byte[]) originalIV.clone();

		try {
			return delegationCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
		} catch (ShortBufferException e) {
			// The method signature cannot throw ShortBufferException, so it is reported as
			// IllegalBlockSizeException.
			throw new IllegalBlockSizeException(e.toString());
		}
	}

	/**
	 * Get algorithm parameter
	 * @return the algorithm parameter
	 */
	protected AlgorithmParameters engineGetParameters() {
		throw new RuntimeException("Not implemented....");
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
		return delegationCipher.update(input, inputOffset, inputLen);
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
		return delegationCipher.update(input, inputOffset, inputLen, output, outputOffset);
	}


	/**
	 * Set padding
	 * 
	 * @param paddingName padding to use
	 * @exception NoSuchPaddingException
	 */
	protected void engineSetPadding(String paddingName) throws NoSuchPaddingException {
		// Only null and "NoPadding" are accepted.
		if (paddingName != null && !paddingName.equals("NoPadding"))
			throw new NoSuchPaddingException( "This is NoPadding mode. Cannot change to " + paddingName);		
	}

	/**
	 * Set mode
	 * 
	 * @param modeName mode to use
	 * @exception NoSuchAlgorithmException
	 */
	protected void engineSetMode(String modeName) throws NoSuchAlgorithmException {
		// Only "ECB" and the empty string are accepted, and modeName must not be null.
		if (!modeName.equals("ECB") && !modeName.equals("")) 
			throw new NoSuchAlgorithmException("This is ECB mode. Cannot change to "+ modeName);
	}
}
