/*
 * Derives a key in PKCS#5 PBKDF1 style: the digest hashes the password and then the salt, rehashes
 * its own output until iterationCount hashes are done, and the first dkLen bytes become the key.
 * The constructors store the salt, count, length, digest and a copy of the password, and process()
 * then zeroes that copy, so each instance yields one derivation.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.provider.AutoJCE;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
 * PBKDF1 - PKCS#5 Password Based Key Derivation Function 1
 * <p>
 * This class produces key for single session.
 */
public class PBKDF1 extends PBKDF {
	protected MessageDigest messageDigest = null;

	public PBKDF1(PBEKey pbeKey, PBEParameterSpec pbeParameter, MessageDigest messageDigest,
			int derivedKeyLength) throws InvalidParameterException {
		this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec) AutoJCE.toJCEX(pbeParameter),
				messageDigest, derivedKeyLength);
	}

	public PBKDF1(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter,
			MessageDigest messageDigest, int derivedKeyLength)
			throws InvalidParameterException {
		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		// This must run before setMD, which reads dkLen.
		setDerivedKeyLength(derivedKeyLength);
		setMD(messageDigest);
		setPassword(pbeKey);
	}

	public PBKDF1(PBEKey pbeKey, PBEParameterSpec pbeParameter, MessageDigest messageDigest)
			throws InvalidParameterException {
		this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec) AutoJCE.toJCEX(pbeParameter),
				messageDigest);
	}

	public PBKDF1(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter,
			MessageDigest messageDigest) throws InvalidParameterException {
		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		// A length of zero tells setMD to use the full digest length.
		setDerivedKeyLength(0);
		setMD(messageDigest);
		setPassword(pbeKey);
	}

	protected void setMD(MessageDigest md) throws InvalidParameterException {
		messageDigest = md;
		// With a 20-byte digest, dkLen 0 becomes 20, dkLen 16 is kept, and dkLen 24 throws.
		if (dkLen == 0) {
			dkLen = md.getDigestLength();
		} else if (dkLen > md.getDigestLength()) {
			throw new InvalidParameterException("Derived Key length must be shorter than message digest algorithm output");
		}
	}

	public byte[] process() {
		messageDigest.update(password);
		messageDigest.update(salt);

		byte[] digested = messageDigest.digest();
		// The first hash above counts as iteration one, so an iterationCount of 1 skips this loop
		// and returns the hash of password and salt.
		for (int i = 1; i < iterationCount; i++) {
			digested = messageDigest.digest(digested);
		}

		byte[] result = new byte[dkLen];
		System.arraycopy(digested, 0, result, 0, dkLen);
		// Clear sensitive data
		for (int i = 0; i < digested.length; i++) {
			digested[i] = 0;
		}
		// After this the stored password is all zeros, so a later call would hash zeros instead of
		// the password.
		for (int i = 0; i < password.length; i++) {
			password[i] = 0;
		}
		return result;
	}
}
