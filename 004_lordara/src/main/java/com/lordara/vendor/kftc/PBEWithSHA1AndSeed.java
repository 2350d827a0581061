/*
 * Turns a password key and PBE parameters into a SEED key and IV with a SHA-1 based derivation,
 * then runs the parent SEED-CBC cipher with PKCS5 padding. Only the AlgorithmParameterSpec form of
 * engineInit initialises the cipher; the other two forms always throw. That form derives the
 * bytes, splits and wipes them, fixes the padding, and only then initialises the parent.
 */
package com.lordara.vendor.kftc;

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
import javax.crypto.spec.IvParameterSpec;

public class PBEWithSHA1AndSeed extends Seedcbc {

	public PBEWithSHA1AndSeed() throws NoSuchAlgorithmException,NoSuchPaddingException,NoSuchProviderException {
		super();
	}
	public void engineInit(final int opmode, final Key key,
			final AlgorithmParameters params, final SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		// This form is rejected because the salt and iteration count can only reach the derivation
		// through the spec overload below.
		throw new InvalidAlgorithmParameterException("PBEParameterSpec is needed");
	}

	public void engineInit(final int opmode, final Key key,
			final SecureRandom random) throws InvalidKeyException {
		throw new InvalidKeyException("PBEParameterSpec is needed");
	}

	public void engineInit(final int opmode, final Key key,
			final AlgorithmParameterSpec params, final SecureRandom random)
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		byte[] keyValue = new byte[16];
		byte[] iv = new byte[16];
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("SHA1");
			// 32 derived bytes: first 16 are the SEED key, last 16 the IV
			PBKDF pbkdf = new PBKDF((PBEKey) key, (com.lordara.cryptox.spec.PBEParameterSpec) AutoJCE.toJCEX(params),
					md, 32, 16 );
			byte[] source = pbkdf.process();
			System.arraycopy(source, 0, keyValue, 0, 16);
			System.arraycopy(source, 16, iv, 0, 16);
			// Wipe the derived buffer; keyValue and iv keep the copies that are passed on below.
			for (int i = 0; i < source.length; i++) {
				source[i] = 0;
			}
		} catch (NoSuchAlgorithmException ex) {
			throw new InvalidAlgorithmParameterException("No SHA1");
		}
		try {
			// Padding is forced to PKCS5 on every init, replacing any earlier engineSetPadding
			// choice made on this cipher.
			super.engineSetPadding("PKCS5Padding");
		} catch (NoSuchPaddingException ex) {
			throw new InvalidAlgorithmParameterException("PKCS5Padding needed");
		}
		super.engineInit(opmode, new SeedKey(keyValue), new IvParameterSpec(iv), random);

	}

}
