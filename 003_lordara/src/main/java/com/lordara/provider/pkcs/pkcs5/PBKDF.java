package com.lordara.provider.pkcs.pkcs5;

import java.security.InvalidParameterException;

/**
* PKCS#5 Password Based Key Derivation function
*/ 

public abstract class PBKDF
{
	protected byte[] password;
	protected byte[] salt;
	protected int iterationCount;
	protected int dkLen;

	/**
	* Derive a key with given password and salt
	* @return        The derived key
	*/ 
	public abstract byte[] process();

	/**
	* set salt for key derivation
	* @param salt the salt
	*/
	protected void setSalt(byte[] salt)
	{
		this.salt = salt;
	}

	/**
	* set iteration count for key derivation
	* @param iterationCount the iteration count
	*/
	protected void setIterationCount(int iterationCount) throws InvalidParameterException
	{
		this.iterationCount = iterationCount;

		// A count of 0 or less is rejected, so every derivation runs at least one round.
		if (iterationCount <= 0)
			throw new InvalidParameterException("Iteration count must be positive");
	}

	/**
	* set derived key length for the key derivation
	* @param dkLen the derived key length
	*/
	protected void setDerivedKeyLength(int dkLen) throws InvalidParameterException
	{
		this.dkLen = dkLen;

		// 0 is allowed: PBKDF1 reads it as "use the digest length".
		if (dkLen < 0)
			throw new InvalidParameterException("Derived Key length must be positive");
	}

	/**
	* set password for key derivation
	* @param passwd the password
	*/
	protected void setPassword(PBEKey passwd)
	{
		// getEncoded returns a copy, so subclasses can wipe password without touching the PBEKey.
		this.password = passwd.getEncoded();
	}
}
