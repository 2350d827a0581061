/*
 * Turns a JCE Diffie-Hellman private key into a CKK_DH object whose three parts follow the PARTS
 * order, or reads those parts back from a token object. The JCE constructor rejects any other key
 * class with InvalidKeyException before it sets any field. In both constructors makeParts runs
 * before the parts are set or read.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A Diffie-Hellman private key (CKK_DH).
 */
public class DHPrivateKey
		extends PrivateKey
{
	private static final long[] PARTS = { 304L, 306L, 17L }; // CKA_PRIME, CKA_BASE, CKA_VALUE

	public DHPrivateKey(java.security.PrivateKey priv)
		throws InvalidKeyException
	{
		super();
		if (!(priv instanceof javax.crypto.interfaces.DHPrivateKey))
			throw new InvalidKeyException("Not a DH private key : " + priv.getClass());
		javax.crypto.interfaces.DHPrivateKey key = (javax.crypto.interfaces.DHPrivateKey) priv;

		setKeyType(2L); // CKK_DH
		makeParts(PARTS);
		setPart(0, key.getParams().getP());
		setPart(1, key.getParams().getG());
		setPart(2, key.getX());
	}

	protected DHPrivateKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(PARTS);
		readParts(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new DHPrivateKey(mod, sid, hObj);
	}
}
