package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF2;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This cipher derives a key with PBKDF2 and hands all cipher work to a delegate Cipher named by
 * the PBES2ParameterSpec.
 */
public class PBES2 extends CipherSpi
{

	/**
	 * the mode of the cipher
	 */
	protected String mode;

	/**
	 * the padding of the cipher
	 */
	protected String padding;

	/**
	 * delegate cipher object
	 */
	protected Cipher delegationCipher;

	/**
	 * engineDoFinal which delegates the cipher work to the underlying cipher
	 *
	 * @exception IllegalBlockSizeException
	 * @exception BadPaddingException
	 */
	protected byte[] engineDoFinal (byte[] inbuf, int off, int len)
		throws IllegalBlockSizeException, BadPaddingException
	{
		// Valid only after engineInit with a PBES2ParameterSpec. Until then delegationCipher is
		// null and this throws NullPointerException.
		return delegationCipher.doFinal (inbuf, off, len);
	}

	/**
	 * engineDoFinal which is also delegation method.
	 *
	 * @exception IllegalBlockSizeException
	 * @exception BadPaddingException
	 */
	protected int engineDoFinal (byte[] inbuf, int inbufOff, int inbufLen, byte[] outbuf, int outbufOff)
		throws IllegalBlockSizeException, BadPaddingException
	{
		try {
			return delegationCipher.doFinal (inbuf, inbufOff, inbufLen, outbuf, outbufOff);
		} catch(ShortBufferException se) {
			// This override does not declare ShortBufferException, so a too-small output buffer
			// surfaces as IllegalBlockSizeException.
			throw new IllegalBlockSizeException(se.toString());
		}

	}

	/**
	 * Same precondition as the other delegating methods: init with a PBES2ParameterSpec first.
	 */
	protected int engineGetBlockSize ()
	{
		return delegationCipher.getBlockSize ();
	}

	protected byte[] engineGetIV ()
	{
		return delegationCipher.getIV ();
	}

	protected int engineGetOutputSize (int inputLen)
	{
		return delegationCipher.getOutputSize (inputLen);
	}

	/**
	 * engineGetParameters which just delegates to the underlying cipher method
	 */
	protected AlgorithmParameters engineGetParameters () {
		return delegationCipher.getParameters ();
	}

	/**
	 * engineInit which does not require spec, throws
	 * InvalidAlgorithmParameterException
	 *
	 * @exception InvalidKeyException
	 * @exception InvalidAlgorithmParameterException
	 */
	protected void engineInit (int opmode, Key key, AlgorithmParameters arg2, SecureRandom sr)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// Only the spec overload can initialize, since it carries the digest parameters and the
		// delegate algorithm name.
		throw new InvalidAlgorithmParameterException("Need PBES2ParameterSpec!!");
	}

	/**
	 * engineInit which does not requier spec, throws InvalidKeyException.
	 *
	 * @exception InvalidKeyException
	 */
	protected void engineInit (int opmode, Key key, SecureRandom sr)
		throws InvalidKeyException
	{
		throw new InvalidKeyException("No default parameters for PBES2, need PBES2ParameterSpec");
	}

	/**
	 * engineInit which retrieve the needed arguments from the PBES2ParameterSpec
	 * and call delegation method to initiate delegation Cipher Object
	 *
	 * @exception InvalidKeyException
	 * @exception InvalidAlgorithmParameterException
	 */
	protected void engineInit (int opmode, Key key, AlgorithmParameterSpec spec1, SecureRandom sr)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// The spec is checked before the key, so when both are wrong the spec error is reported.
		if (!(spec1 instanceof PBES2ParameterSpec)) throw new InvalidAlgorithmParameterException("PBES2ParameterSpec needed");
		if (!(key instanceof PBEKey)) throw new InvalidKeyException("PBEKey is needed");
		PBES2ParameterSpec spec = (PBES2ParameterSpec) spec1;
		String delegationCipherName = spec.getAlgorithm ();
		PBEParameterSpec paramSpec = spec.getPBEParameterSpec ();
		AlgorithmParameters delegationCipherParam = spec.getCipherParameters ();
		int dkLen = spec.getDkLen ();
		try {
			// dkLen bytes are derived. The length must suit the delegate algorithm's
			// SecretKeyFactory, otherwise generateSecret fails.
			byte[] temp = new PBKDF2 ((PBEKey) key, paramSpec, dkLen).process();
			SecretKeySpec sKey = new SecretKeySpec(temp, delegationCipherName);
			SecretKeyFactory factory = SecretKeyFactory.getInstance(delegationCipherName);
			SecretKey delegationKey = factory.generateSecret(sKey);

			// A fresh delegate is created on every init, so re-initializing discards any earlier
			// cipher state.
			delegationCipher = Cipher.getInstance (delegationCipherName);

			/* 여기서 key 는 PKCS#5 PBKDF2 를 통해서 derive 된 것임.
			 * ex: Cipher 가 PBEWithHmacSHA1AndDES 인 경우
			 * PKCS#5 를 통해서 DESKey 를 만들고 이것을 delegationCipher 쪽에 보내줘야함. (PBEKey 가 아니고!!)
			 */
			delegationCipher.init (opmode, delegationKey, delegationCipherParam, sr);
		} catch (NoSuchAlgorithmException nae) {
			// Lookup, key spec and padding failures are all reported as parameter errors, since
			// this method may only throw these two exceptions.
			throw new InvalidAlgorithmParameterException (nae.toString());
		} catch(InvalidKeySpecException ikse) {
			throw new InvalidAlgorithmParameterException(ikse.toString());
		} catch(NoSuchPaddingException ite) {
			throw new InvalidAlgorithmParameterException(ite.toString());
		}
	}

	protected void engineSetMode (String mode) throws NoSuchAlgorithmException {
		this.mode = mode;
	}

	protected void engineSetPadding (String p) throws NoSuchPaddingException {
		padding = p;
	}

	protected byte[] engineUpdate (byte[] inbuf, int off, int len)
	{
		return delegationCipher.update (inbuf, off, len);
	}

	protected int engineUpdate (byte[] inbuf, int inbufOff, int inbufLen, byte[] outbuf, int outbufOff)
		throws ShortBufferException
	{
		return delegationCipher.update (inbuf, inbufOff, inbufLen, outbuf, outbufOff);
	}
}
