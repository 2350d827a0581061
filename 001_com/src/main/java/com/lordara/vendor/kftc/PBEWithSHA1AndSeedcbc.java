/*
 * Turns a password key plus PBE salt and iteration settings into a 16-byte SEED key and a 16-byte
 * IV, then starts the inherited SEED CBC cipher with PKCS5 padding. Only the
 * AlgorithmParameterSpec overload of engineInit derives anything; the other two overloads always
 * throw, so callers must supply a PBEParameterSpec. The bytes come from this package's PBKDF over
 * SHA1, with 32 bytes requested and a key part of 16.
 */
package com.lordara.vendor.kftc;

import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.cipher.SeedKey;
import com.lordara.provider.crypto.cipher.Seedcbc;
import com.lordara.provider.pkcs.pkcs5.PBEKey;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.NoSuchPaddingException;

public class PBEWithSHA1AndSeedcbc extends Seedcbc {
    public PBEWithSHA1AndSeedcbc (
    ) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException
    {
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
	    throws InvalidKeyException, InvalidAlgorithmParameterException {
	if (params == null) {
	    throw new InvalidAlgorithmParameterException("param is Null");
	}
	byte[] seedkey = new byte[16];
	byte[] iv = new byte[16];

	// The converted spec is cast to PBEParameterSpec, so any other spec type fails here with a
	// ClassCastException.
	params = (PBEParameterSpec) AutoJCE.toJCEX(params);

	try {
	    // Bytes 0 to 15 of the 32-byte output become the SEED key and bytes 16 to 31 the IV; the
	    // key must also be a PBEKey or the cast throws.
	    byte[] source = (new PBKDF((PBEKey)key, (PBEParameterSpec)params, MessageDigest.getInstance("SHA1"), 32, 16)).process();
	    System.arraycopy(source, 0, seedkey, 0, 16);
	    System.arraycopy(source, 16, iv, 0, 16);
	    // Clears the combined output once key and IV have been copied out.
	    for (int i=0; i< source.length; i++) source[i] = 0;
	}
	catch (NoSuchAlgorithmException e)
	{
	    throw new InvalidAlgorithmParameterException("No SHA1");
	}
	try {
	    engineSetPadding( "PKCS5Padding");
	} catch (NoSuchPaddingException pe)
	{
	    throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
	}
	super.engineInit(opmode, new SeedKey(seedkey), new IvParameterSpec(iv), random);
    }

    public void engineInit(int opmode, Key key, SecureRandom random)
	    throws InvalidKeyException {
        throw new InvalidKeyException("PBEParameterSpec is needed");
    }

    public void engineInit(int opmode, Key key, AlgorithmParameters params,
	    SecureRandom random) throws InvalidKeyException,
	    InvalidAlgorithmParameterException {
        throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
    }
}
