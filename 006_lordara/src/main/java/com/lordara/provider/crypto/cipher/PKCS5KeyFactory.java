package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBEKeySpec8;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SecretKeyFactorySpi for various password based encryption algorithms defined
 * in PKCS#5. SecretKeyFactorySpi class is required by the Java Cryptography
 * Extension.
 */
public class PKCS5KeyFactory extends SecretKeyFactorySpi
{
	/**
	 * The no-argument constructor is needed so the provider framework can create the factory
	 * reflectively.
	 */
	public PKCS5KeyFactory()
	{
	}

	/**
	 * Generate SecretKey from key specification. This engine methond uses an
	 * example of engineGenerateSecretX. See the engineGenerateSecretX method
	 * for the detail implementation.
	 * @param keySpec
	 * @return
	 * @throws InvalidKeySpecException
	 */
	protected SecretKey engineGenerateSecret(KeySpec keySpec)
			throws InvalidKeySpecException
	{
		// The cryptox key built by engineGenerateSecretX is returned as is, so both entry points
		// accept the same specs.
		return engineGenerateSecretX(keySpec);
	}

	/**
	 * Generate SecretKey from key specification.
	 * If keySpec is PBEKeySpec, a new PBEKey is generated.
	 * If keySpec is SecretKeySpec, it works as well.
	 * 
	 * @param keySpec
	 * @return
	 * @throws InvalidKeySpecException
	 */
	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(
			KeySpec keySpec) throws InvalidKeySpecException
	{
		// If the given key specification is PBE one, create PBEKey directly.
		if (keySpec instanceof javax.crypto.spec.PBEKeySpec)
			return new PBEKey(getPBEKey((javax.crypto.spec.PBEKeySpec) keySpec));
        else if (keySpec instanceof SecretKeySpec)
        {
        	// The cast on the next line relies on toJCEX turning a javax SecretKeySpec into a
        	// cryptox SecretKeySpec; any other result fails with ClassCastException.
        	keySpec = (KeySpec) AutoJCE.toJCEX(keySpec);
            com.lordara.cryptox.spec.SecretKeySpec skspec = 
        	(com.lordara.cryptox.spec.SecretKeySpec)keySpec;
            // The algorithm name must be exactly "PBE", case-sensitive.
            if(!"PBE".equals(skspec.getAlgorithm()))
            {
                throw new InvalidKeySpecException( "SecretKeySpec not for SEED");
            }
            if(!"RAW".equals(skspec.getFormat()))
            {
                throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
            }
            // RAW bytes become the key unchanged, with no 8-bit or 16-bit password conversion.
            return new PBEKey(skspec.getEncoded());
        }

		// A null keySpec matches neither branch and fails here with NullPointerException instead
		// of InvalidKeySpecException.
		throw new InvalidKeySpecException(keySpec.getClass().getName()
				+ " not valid for PKCS#5 Key.");
	}

	/**
	 * Get the underlying key from SecretKey. If SecretKey is not the instance of PBEKey or the specification is not supported, then it will throw the exception.<br><br>
	 * Supported KeySpec formats are:
	 * <UL>
	 * <LI> PBEKeySpec
	 * <LI> SecretKeySpec
	 * </UL>
	 * @param key SecretKey to be further specified.
	 * @param keySpec KeySpec for the key properties.
	 * @return KeySpec for the key that will be generated.
	 * @throws InvalidKeySpecException when the given <i>key</i> is not instance of PBEKey.
	 */
	protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
			Class keySpec) throws InvalidKeySpecException
	{
		if (key instanceof PBEKey)
		{
			// A SecretKeySpec request is checked first and returns the stored bytes labelled
			// "PBE".
			if (com.lordara.cryptox.spec.SecretKeySpec.class.isAssignableFrom(keySpec))
                return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(),
					    "PBE");
			else if (PBEKeySpec.class.isAssignableFrom(keySpec))
			{
				// Each byte is cast straight to char, which sign-extends, so byte 0x80 becomes
				// char 0xFF80; getPBEKey8 masks it back to 0x80, so an 8-bit key survives the
				// round trip.
				byte[] rawKey = key.getEncoded();

				char[] charKey = new char[rawKey.length];
				for (int i = 0; i < rawKey.length; i++)
					charKey[i] = (char) rawKey[i];

				return new PBEKeySpec8(charKey);
			}
		}

		throw new InvalidKeySpecException("Not a PKCS#5 PBEKey");
	}

	/**
	 * Translate the key according to PKCS#5 specifications.
	 * 
	 * @param key
	 *            Key which is not initialized.
	 * @return Initialized PKCS#5 PBE key.
	 * @throws InvalidKeyException
	 *             if the given key is not supported.
	 */
	protected SecretKey engineTranslateKey(SecretKey key)
			throws InvalidKeyException
	{
		if (!key.getAlgorithm().equals("PBE"))
			throw new InvalidKeyException("Not a PKCS#5 PBEKey");

		return new PBEKey(key.getEncoded());
	}

	protected com.lordara.cryptox.SecretKey engineTranslateKey(
			com.lordara.cryptox.SecretKey key) throws InvalidKeyException
	{
		if (!key.getAlgorithm().equals("PBE"))
			throw new InvalidKeyException("Not a PKCS#5 PBEKey");

		return new PBEKey(key.getEncoded());
	}

	public static byte[] getPBEKey8(javax.crypto.spec.PBEKeySpec pbeKeySpec)
	{
		// Each char is cleared as soon as it is copied, so the returned char array holds only
		// zeros afterwards.
		char[] caPassword = pbeKeySpec.getPassword();
		byte[] byPassword = new byte[caPassword.length];
		for (int i = 0; i < caPassword.length; i++)
		{
			// Only the low 8 bits are kept: 'é' (0x00E9) gives 0xE9, but 0x4E2D gives 0x2D, so
			// chars above 0xFF lose information.
			byPassword[i] = (byte) (caPassword[i] & 0x00FF);
			caPassword[i] = (char) 0x0;
		}
		return byPassword;
	}

	public static byte[] getPBEKey16(javax.crypto.spec.PBEKeySpec pbeKeySpec)
	{
		char[] caPassword = pbeKeySpec.getPassword();
		// Two bytes per char, high byte first, plus a two-byte zero terminator: "ab" gives 00 61
		// 00 62 00 00, and an empty password gives 00 00.
		byte[] byPassword = new byte[caPassword.length * 2 + 2];
		for (int i = 0; i < caPassword.length; i++)
		{
			byPassword[2 * i] = (byte) (caPassword[i] >> 8);
			byPassword[2 * i + 1] = (byte) (caPassword[i] & 0x00FF);
			caPassword[i] = (char) 0x0;
		}
		byPassword[byPassword.length - 1] = 0;
		byPassword[byPassword.length - 2] = 0;
		return byPassword;
	}

	public static byte[] getPBEKey(javax.crypto.spec.PBEKeySpec pbeKeySpec)
	{
		// Only PBEKeySpec16 gets the 16-bit form; PBEKeySpec8 and a plain PBEKeySpec both use one
		// byte per char.
		if (pbeKeySpec instanceof PBEKeySpec16)
			return getPBEKey16(pbeKeySpec);
		else if (pbeKeySpec instanceof PBEKeySpec8)
			return getPBEKey8(pbeKeySpec);
		else
			return getPBEKey8(pbeKeySpec);
	}
}
