/*
 * Password-based DES-CBC cipher: from a PBEKey and a PBEParameterSpec it derives 16 bytes with
 * PBKDF1 over SHA1, splits them into an 8-byte DES key and an 8-byte IV, and hands both to the
 * inherited DES-CBC init. Only the overload taking an AlgorithmParameterSpec sets the cipher up;
 * the other two init overloads always throw.
 */
package com.lordara.provider.crypto.cipher;

import com.lordara.provider.crypto.pkcs5.PBEKey;
import com.lordara.provider.crypto.pkcs5.PBKDF1;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

public class PBEWithSHA1AndDES extends DEScbc
{
	public PBEWithSHA1AndDES ()
		throws NoSuchAlgorithmException, NoSuchPaddingException
	{}

	public void engineInit (int opMode, Key key,
			AlgorithmParameters params, SecureRandom ranSrc)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		throw new InvalidAlgorithmParameterException ("PBEParameterSpec is needed");
	}

	public void engineInit (int opMode, Key key, SecureRandom ranSrc)
		throws InvalidKeyException
	{
		throw new InvalidKeyException ("PBEParameterSpec is needed");
	}

	public void engineInit (int opMode, Key key,
			AlgorithmParameterSpec params, SecureRandom ranSrc)
		throws InvalidKeyException, InvalidAlgorithmParameterException
	{
		// With 8 bytes each, key and IV use all 16 requested bytes: bytes 0 to 7 become the key
		// and bytes 8 to 15 the IV.
		int howmuch = 8;
		int howmuch_iv = 8;
		MessageDigest md;

		byte[] key_byte = new byte[howmuch];
		byte[] iv_byte = new byte[howmuch_iv];

		try
		{
			md = MessageDigest.getInstance("SHA1");
			byte[] temp = new PBKDF1((PBEKey)key, (PBEParameterSpec)params, md, 16).process();
			System.arraycopy (temp, 0, key_byte, 0, howmuch);
			System.arraycopy (temp, howmuch, iv_byte, 0, howmuch_iv);
			// Zeroing the derived bytes once they are copied leaves the secret only in key_byte
			// and iv_byte.
			for(int i=0; i<temp.length; i++) { temp[i] = 0; }
		}
		catch (NoSuchAlgorithmException nsae)
		{
			throw new InvalidAlgorithmParameterException ("No SHA1");
		}

		try
		{
			// PKCS5Padding is set on every init, before the base cipher is initialized.
			engineSetPadding("PKCS5Padding");
		}
		catch (NoSuchPaddingException npe)
		{
			throw new InvalidAlgorithmParameterException ("PKCS5Padding needed");
		}

		super.engineInit(opMode, new DESKey(key_byte), new IvParameterSpec(iv_byte), ranSrc);
	}
}
