package com.lordara.provider.pkcs.pkcs5;

import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

/**
* PBKDF2. see [RFC2898] for details
*/ 
public class PBKDF2 extends PBKDF
{
	protected Mac mac;

	/**
	* constructor with JCE parameters
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param mac the message authentication code for key derivation
	* @param derivedKeyLength the byte length of derived key
	*/
	public PBKDF2(PBEKey passwd, PBEParameterSpec pbeSpec, Mac mac, int derivedKeyLength)
	{
		this(passwd,
				(com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX(pbeSpec),
				mac, derivedKeyLength);
	}
	
	/**
	* constructor with JCEX parameters
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param mac the message authentication code for key derivation
	* @param derivedKeyLength the byte length of derived key
	*/
	public PBKDF2(PBEKey passwd, com.lordara.cryptox.spec.PBEParameterSpec pbeSpec, Mac mac, int derivedKeyLength)
	{
		this.mac = null;

		setSalt(pbeSpec.getSalt());
		setIterationCount(pbeSpec.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		setMac(mac);
		setPassword(passwd);
	}
	
	/**
	* constructor with JCE parameters, using HMAC with SHA1
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param derivedKeyLength the byte length of derived key
	*/
	public PBKDF2(PBEKey passwd, PBEParameterSpec pbeSpec, int derivedKeyLength) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		this(passwd, (com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX(pbeSpec), derivedKeyLength);
	}

	/**
	* constructor with JCEX parameters, using HMAC with SHA1
	*
	* @param passwd the password
	* @param pbeSpec the salt and iteration count
	* @param derivedKeyLength the byte length of derived key
	*/

	public PBKDF2(PBEKey passwd, com.lordara.cryptox.spec.PBEParameterSpec pbeSpec, int derivedKeyLength) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		this.mac = null;

		setSalt(pbeSpec.getSalt());
		setIterationCount(pbeSpec.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		// The default PRF is HMAC SHA1 from this provider. getInstance throws if that provider or
		// algorithm is not available.
		setMac(Mac.getInstance("HMACwithSHA1", LordaraProvider.NAME));
		setPassword(passwd);
	}
	
	/**
	* Set Message authentication code
	* @param mac the mac for key derivation
	*/
	public void setMac(Mac mac)
	{
		this.mac = mac;
	}

	/**
	* Derive a key with given password and salt
	* @return        The derived key
	*/ 
	public byte[] process()
	{
		int i, j, k;

		// The output is built from l blocks of macLen bytes, with the last one cut to r bytes. For
		// example, dkLen 32 and macLen 20 give l = 2 and r = 12. With dkLen 0, l is 0, the loop
		// never runs and an empty array is returned.
		int macLen = mac.getMacLength();

		int l = (int)Math.ceil(((float)dkLen / (float)macLen));
		int r = dkLen - (l-1) * macLen;
							
		int dkIndex = 0;
		byte[] K = new byte[dkLen];
		byte[] F = new byte[macLen];
		// One key object wraps the password and re-keys the mac before every PRF call.
		HMACKey passwd = new HMACKey(password);
		
		for (i = 1; i <= l; i++)
		{
			try {
				mac.init(passwd);
			} catch (InvalidKeyException e) {
			}

			mac.update(salt);
			
			// INT(i) is the block index as 4 big-endian bytes; block 1 is 00 00 00 01.
			byte[] intBytes = new byte[4];
			intBytes[0] = (byte)(i >> 24);
			intBytes[1] = (byte)((i >> 16) & 0xff);
			intBytes[2] = (byte)((i >> 8) & 0xff);
			intBytes[3] = (byte)((i) & 0xff);

			// U1 = PRF(password, salt || INT(i)), and it also starts F.
			byte[] UIO = mac.doFinal(intBytes);
			
			System.arraycopy(UIO, 0, F, 0, macLen);
			
			// Each further round computes Uj = PRF(password, Uj-1) and XORs it into F. An
			// iterationCount of 1 leaves F = U1.
			for (j = 1; j < iterationCount; j++)
			{
				try {
					mac.init(passwd);
				} catch (InvalidKeyException e) {
				}

				UIO = mac.doFinal(UIO);
				
				for (k = 0; k < macLen; k++)
				{
					F[k] ^= UIO[k];
				}
			}

			// Full blocks are copied whole; the final block contributes only r bytes.
			if (i != l)
			{
				System.arraycopy(F, 0, K, dkIndex, macLen);
				dkIndex += macLen;
			}
			else
			{
				System.arraycopy(F, 0, K, dkIndex, r);
				dkIndex += r;
			}
		}
		
		return K;
	}
}
