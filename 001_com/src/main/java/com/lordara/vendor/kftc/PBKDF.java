/*
 * Derives key bytes from the password, salt and iteration count held by PBKDF1. It hashes the
 * password and then the salt, and re-hashes the digest iterationCount minus one more times. It
 * copies the first keyLength bytes straight into the result and fills the rest from a hash of the
 * digest's remaining bytes.
 */
package com.lordara.vendor.kftc;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF1;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

public class PBKDF extends PBKDF1 {
	protected int keyLength = 0;

	public PBKDF(PBEKey pbeKey, PBEParameterSpec pbeParameter,
			MessageDigest messageDigest, int derivedKeyLength, int keyLength)
			throws InvalidParameterException {
		super(pbeKey, pbeParameter, messageDigest, derivedKeyLength);
		this.keyLength = keyLength;
	}

	public PBKDF(PBEKey pbeKey, PBEParameterSpec pbeParameter,
			MessageDigest messageDigest, int keyLength)
			throws InvalidParameterException {
		super(pbeKey, pbeParameter, messageDigest);
		this.keyLength = keyLength;
	}

	/**
	 * A dkLen of zero becomes one digest length; more than two digest lengths is rejected.
	 */
	protected void setMD(MessageDigest md) throws InvalidParameterException {
		this.messageDigest = md;
		if (dkLen == 0) {
			dkLen = md.getDigestLength();
		} else if (dkLen > (2 * md.getDigestLength())) {
			throw new InvalidParameterException(
					"Derived Key length must be shorter than message digest algorithm output plus cipher keyLength");
		}
	}

	public byte[] process() {
		messageDigest.update(password);
		messageDigest.update(salt);
		byte[] digested = messageDigest.digest();
		for (int i = 1; i < iterationCount; i++) {
			digested = messageDigest.digest(digested);
		}

		byte[] result = new byte[dkLen];

		// With SHA1 (20 bytes), dkLen 32 and keyLength 16, bytes 0-15 come straight from the
		// digest, the last 4 digest bytes are hashed, and the first 16 bytes of that hash fill
		// result bytes 16-31.
		System.arraycopy(digested, 0, result, 0, this.keyLength);

		int mdLength = messageDigest.getDigestLength();
		int cutLength = mdLength - keyLength;
		byte[] cut = new byte[cutLength];
		System.arraycopy(digested, keyLength, cut, 0, cutLength);
		cut = messageDigest.digest(cut);
		System.arraycopy(cut, 0, result, keyLength, dkLen - keyLength);

		for (int i = 0; i < digested.length; i++) {
			digested[i] = 0;
		}
		// The inherited password array is left zeroed after one call.
		for (int i = 0; i < password.length; i++) {
			password[i] = 0;
		}
		return result;
	}
}
