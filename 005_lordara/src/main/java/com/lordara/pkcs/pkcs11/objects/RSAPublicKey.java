/*
 * Builds an RSA public key template holding the modulus and public exponent of a JCA key, and
 * rejects any other kind of key. It can instead read those two parts and the common key attributes
 * from a module's object.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * An RSA public key (CKK_RSA).
 */
public class RSAPublicKey
		extends PublicKey
{
	private static final long[] PARTS = { 288L, 290L }; // CKA_MODULUS, CKA_PUBLIC_EXPONENT

	public RSAPublicKey(java.security.PublicKey key)
		throws InvalidKeyException
	{
		super();
		// Checking first means a non-RSA key gets an InvalidKeyException naming its class, instead
		// of a ClassCastException at the cast below.
		if (!(key instanceof java.security.interfaces.RSAPublicKey))
			throw new InvalidKeyException("Not an RSA public key : " + key.getClass());
		java.security.interfaces.RSAPublicKey rsa = (java.security.interfaces.RSAPublicKey) key;

		setKeyType(0L); // CKK_RSA
		makeParts(PARTS);
		setPart(0, rsa.getModulus());
		setPart(1, rsa.getPublicExponent());
	}

	protected RSAPublicKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(PARTS);
		readParts(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new RSAPublicKey(mod, sid, hObj);
	}
}
