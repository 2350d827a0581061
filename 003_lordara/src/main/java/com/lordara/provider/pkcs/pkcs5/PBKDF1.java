package com.lordara.provider.pkcs.pkcs5;

import com.lordara.provider.AutoJCE;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
* PBKDF1. see [RFC2898] for details
*/ 
public class PBKDF1 extends PBKDF
{
	protected MessageDigest messageDigest;

	/**
	* constructor with JCE parameters
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param md the message digest for key derivation
	* @param derivedKeyLength the byte length of derived key
	*/
	public PBKDF1(PBEKey passwd, PBEParameterSpec pbeSpec, MessageDigest md, int derivedKeyLength) throws InvalidParameterException
	{
		this(passwd,
				(com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX(pbeSpec),
				md, derivedKeyLength);
	}
	
	/**
	* constructor with JCEX parameters
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param md the message digest for key derivation
	* @param derivedKeyLength the byte length of derived key
	*/

	public PBKDF1(PBEKey passwd, com.lordara.cryptox.spec.PBEParameterSpec pbeSpec, MessageDigest md, int derivedKeyLength) throws InvalidParameterException
	{
		messageDigest = null;

		setSalt(pbeSpec.getSalt());
		setIterationCount(pbeSpec.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		// Must follow setDerivedKeyLength, because setMD reads dkLen to replace 0 with the digest
		// length or to reject a longer value.
		setMD(md);
		setPassword(passwd);
	}
	
	/**
	* constructor with JCE parameters
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param md the message digest for key derivation
	*/
	public PBKDF1(PBEKey passwd, PBEParameterSpec pbeSpec, MessageDigest md) throws InvalidParameterException
	{
		this(passwd, (com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX(pbeSpec), md);
	}

	/**
	* constructor with JCEX parameters
	* The derived key length is the digest output length
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param md the message digest for key derivation
	*/

	public PBKDF1(PBEKey passwd, com.lordara.cryptox.spec.PBEParameterSpec pbeSpec, MessageDigest md) throws InvalidParameterException
	{
		messageDigest = null;

		setSalt(pbeSpec.getSalt());
		setIterationCount(pbeSpec.getIterationCount());
		// 0 makes setMD take the full digest length, e.g. 20 bytes for SHA-1.
		setDerivedKeyLength(0);
		setMD(md);
		setPassword(passwd);
	}
	
	/**
	* Set Message Digest
	* @param messageDigest the message digest for key derivation
	*/
	protected void setMD(MessageDigest messageDigest) throws InvalidParameterException
	{
		this.messageDigest = messageDigest;

		if (dkLen == 0)
			this.dkLen = messageDigest.getDigestLength();
		else if (dkLen > messageDigest.getDigestLength())
			throw new InvalidParameterException("Derived Key length must be shorter than message digest algorithm output");
	}

	/**
	* Derive a key with given password and salt
	* @return        The derived key
	*/ 
	public byte[] process()
	{
		int i;

		// T1 = Hash(password || salt). Every later round hashes the previous output.
		messageDigest.update(password);
		messageDigest.update(salt);
		byte[] T = messageDigest.digest();
		
		// Starts at 1 because the digest above is the first round; an iterationCount of 1000 runs
		// 999 more digests.
		for (i = 1; i < iterationCount; i++) {
			T = messageDigest.digest(T);
		}
					
		byte[] DK = new byte[dkLen];
		// DK is the first dkLen bytes of the last T. setMD ensures dkLen is no more than the
		// digest length.
		System.arraycopy(T, 0, DK, 0, dkLen);

		// Key material clean-up.
		for (i = 0; i < T.length; i++) {
			T[i] = 0x00;
		}
		// The password copy is wiped after one run, so calling process again on this instance does
		// not use the original password.
		for (i = 0; i < password.length; i++) {
			password[i] = 0x00;
		}

		return DK;
	}


}
