/*
 * Base CipherSpi that forwards work to a delegate Cipher while keeping its own IV copy for
 * subclasses. Init configures the delegate and records the mode, key, random, block size, current
 * IV and an originalIV snapshot. doFinal resets iv from that snapshot before delegating, and
 * update passes straight through. Init from AlgorithmParameters first tries to read an
 * IvParameterSpec; if that fails, it hands the parameters to the delegate and keeps them in
 * delegationParams only for the nested spec-based init. Padding is fixed to NoPadding and the mode
 * to ECB or empty.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

public abstract class Wrapper extends com.lordara.cryptox.CipherSpi
{
	protected Cipher       delegationCipher;
	protected int          blockSize;
	protected byte[]       iv;
	protected byte[]       originalIV;
	protected AlgorithmParameterSpec parameters;
	protected SecureRandom random = null;
	protected int          cipherMode = 0;
	protected java.security.Key     key;
	/**
	 * Non-null only during an AlgorithmParameters init and cleared in a finally block, so later
	 * spec-based inits configure the delegate without them.
	 */
	private java.security.AlgorithmParameters delegationParams; // the delegate's own parameters, see below

	public Wrapper(Cipher delegation)
    {
		this.delegationCipher = delegation;
	}
    static Class ivParameterSpecClass;

	protected void _engineInit(int opmode,
							   java.security.Key key1,
	                           java.security.spec.AlgorithmParameterSpec params1,
							   java.security.SecureRandom random)
        throws java.security.InvalidKeyException,
               java.security.InvalidAlgorithmParameterException
    {
		this.cipherMode = opmode;
		this.random = random;
		this.key = key1;

		// params is converted by toJCEX before the checks; only the provider's IvParameterSpec is
		// copied below, and any other type accepted by this test ends in the inner exception.
		AlgorithmParameterSpec params = (AlgorithmParameterSpec)com.lordara.provider.AutoJCE.toJCEX(params1);

		if (params == null || params instanceof IvParameterSpec || params instanceof com.lordara.cryptox.spec.IvParameterSpec)
        {
            // Reuses the parameters kept by the AlgorithmParameters path, so the nested init does
            // not drop them.
            if (delegationParams == null)
                delegationCipher.init(opmode, key1, random);
            else
                delegationCipher.init(opmode, key1, delegationParams, random);
            if (params != null )
            {
				// This local shadows the field, which is assigned at the end of the method.
				int blockSize = delegationCipher.getBlockSize();

                if (params instanceof com.lordara.cryptox.spec.IvParameterSpec)
                {
                    iv = new byte[blockSize];
					try {
                    // With a 16-byte block, an 8-byte IV throws and is reported as too short; a
                    // longer IV is cut to its first block.
                    System.arraycopy(((com.lordara.cryptox.spec.IvParameterSpec)params).getIV(), 0, iv, 0, blockSize);
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						throw new InvalidAlgorithmParameterException("Given initial vector is too short");
					}
					originalIV = (byte[])iv.clone();
					this.parameters = params;
                }
                else
                    throw new InvalidAlgorithmParameterException("Wrapper receives only IvParameterSpec");
            }
		}
        else
        {
            // Any other parameter type configures the delegate, and the delegate's IV becomes this
            // wrapper's IV.
            delegationCipher.init(opmode, key1, params, random);
            this.iv = delegationCipher.getIV();
			originalIV = (byte[])iv.clone();
		}
		// Set last so that it reflects the delegate after whichever init ran.
		this.blockSize = delegationCipher.getBlockSize();
	}

	protected void _engineInit(int opmode,
                               java.security.Key key,
	                           java.security.SecureRandom random)
		throws java.security.InvalidKeyException
    {
		this.key = key;
		try
		{
			// A null spec initializes the delegate without setting an IV here.
			_engineInit(opmode, key, (java.security.spec.AlgorithmParameterSpec)null, random);
		}
		catch (java.security.InvalidAlgorithmParameterException e)
		{
			// This signature may only throw InvalidKeyException, so the parameter error is
			// rewrapped with its message.
			throw new java.security.InvalidKeyException("Wrapper: InvalidAlgorithmParameterException: " + e.getMessage());
		}
		// A fresh random IV of one block follows, e.g. 16 random bytes for a 16-byte block; the
		// delegate was initialized without it.
		iv = new byte[this.blockSize];
		random.nextBytes(iv);
		this.originalIV = (byte[])iv.clone();
	}

	protected void _engineInit(int opmode,
                               java.security.Key key,
	                           java.security.AlgorithmParameters params,
							   java.security.SecureRandom random)
			throws java.security.InvalidKeyException,
				   java.security.InvalidAlgorithmParameterException
    {
		this.key = key;
		IvParameterSpec spec = null;

		if (params != null)
		{
			try
			{
			// Asks for a javax IvParameterSpec; any failure here leads to the fallback below.
			AlgorithmParameterSpec ps = params.getParameterSpec(
				(ivParameterSpecClass == null) ? 
					(ivParameterSpecClass = Wrapper.classForName("javax.crypto.spec.IvParameterSpec")) : ivParameterSpecClass
			);

			spec = (IvParameterSpec)ps;
			}
			catch (Exception e)
			{
				try
				{
					this.cipherMode = opmode;
					this.random = random;

					// Fallback: the delegate takes the parameters itself and supplies the IV,
					// while spec stays null.
					delegationCipher.init(opmode, key, params, random);
					this.iv = delegationCipher.getIV();
					originalIV = (byte[])iv.clone();
					delegationParams = params; // kept when the delegate is initialized again below
				}
				catch (Exception ee)
				{
					// The message carries both the conversion failure and the delegate failure.
					throw new InvalidAlgorithmParameterException("Wrapper: IvParameterSpec convert error: " + e + "|" + ee);
				}
			}
		}
		try
		{
			// With spec null after the fallback, the nested init reinitializes the delegate with
			// delegationParams; it leaves iv and originalIV as the fallback set them, since the
			// null branch does not touch them.
			_engineInit(opmode, key, (AlgorithmParameterSpec)spec, random);
		}
		finally
		{
			// Cleared even when the nested init throws.
			delegationParams = null;
		}
	}

	protected byte[] _engineGetIV()
    {
		// Returns a copy of the init snapshot, so callers cannot alter the stored vector.
		return (byte[])originalIV.clone();
	}

	protected int _engineGetOutputSize(int inputLen)
    {
		return delegationCipher.getOutputSize(inputLen);
	}

	protected int _engineGetKeySize(java.security.Key key)
			throws java.security.InvalidKeyException
    {
		byte[] b = key.getEncoded();
		return b.length*8;
	}

	protected int _engineGetBlockSize()
    {
		return this.blockSize;
	}

	protected byte[] _engineDoFinal(byte[] input, int inputOffset, int inputLen)
			throws IllegalStateException, BadPaddingException, IllegalBlockSizeException
    {
		// Rewinds iv before delegating, so subclasses see the init IV again.
		if (this.originalIV != null)
			this.iv = (byte[])this.originalIV.clone();
		return delegationCipher.doFinal(input, inputOffset, inputLen);
	}

	protected int _engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws IllegalArgumentException, ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
		if (this.originalIV != null)
			this.iv = (byte[])this.originalIV.clone();
		try {
		return delegationCipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
		}
		catch (com.lordara.cryptox.ShortBufferException e)
		{
			// The delegate's ShortBufferException is reported as IllegalBlockSizeException with
			// the same text.
			throw new IllegalBlockSizeException(e.toString());
		}
	}

	protected java.security.AlgorithmParameters _engineGetParameters()
    {
        throw new RuntimeException("Not implemented....");
    }

	protected byte[] _engineUpdate(byte[] input, int inputOffset, int inputLen)
	{
		return delegationCipher.update(input, inputOffset, inputLen);
	}

	protected int _engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
			throws IllegalArgumentException, ShortBufferException
	{
		return delegationCipher.update(input, inputOffset, inputLen, output, outputOffset);
	}
	protected void _engineSetPadding(String mode) throws com.lordara.cryptox.NoSuchPaddingException
    {
        // null or "NoPadding" is accepted and changes nothing.
        if (mode == null || mode.equals("NoPadding")) ;
        else throw new com.lordara.cryptox.NoSuchPaddingException("This is NoPadding mode. Cannot change to " + mode);
	}

	protected void _engineSetMode(String mode)
		throws java.security.NoSuchAlgorithmException
    {
		// Only "ECB" or an empty name is accepted; e.g. "CBC" throws.
		if (mode.equals("ECB") || mode.equals("")) ;
        else throw new java.security.NoSuchAlgorithmException("This is ECB mode. Cannot change to " + mode);
	}

	static Class classForName(String clazz) {
		try {
			return Class.forName(clazz);
		}
		catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError)
				new NoClassDefFoundError().initCause(x);
		}
	}
}
