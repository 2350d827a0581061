package com.lordara.provider.pkcs.pkcs5;

import java.security.InvalidParameterException;

/**
 * PBKDF abstracts PKCS#5 Password-based Key Derivation Function into a
 * re-usable class.
 * <p>
 * Override process() method in the implementation.
 * 
 * @see javax.crypto.SecretKeyFactory
 */
public abstract class PBKDF {
	/**
	 * Inputs to the derivation. Subclasses read these fields in process().
	 */
	protected byte[] password;
	protected byte[] salt;
	protected int iterationCount;
	protected int dkLen;

	public abstract byte[] process();

	protected void setSalt(byte[] salt) {
		this.salt = salt;
	}

	protected void setIterationCount(int iterationCount) throws InvalidParameterException {
		this.iterationCount = iterationCount;
		if (iterationCount <= 0) {
			throw new InvalidParameterException("Iteration count must be positive");
		}
	}

	/**
	 * Zero passes this check; PBKDF1 reads a zero dkLen as the full digest length.
	 */
	protected void setDerivedKeyLength(int dkLen) throws InvalidParameterException {
		this.dkLen = dkLen;
		if (dkLen < 0) {
			throw new InvalidParameterException("Derived Key length must be positive");
		}
	}

	/**
	 * Stores the copy from getEncoded(), so subclasses may zero it without touching the PBEKey.
	 */
	protected void setPassword(PBEKey pbeKey) {
		this.password = pbeKey.getEncoded();
	}
}
