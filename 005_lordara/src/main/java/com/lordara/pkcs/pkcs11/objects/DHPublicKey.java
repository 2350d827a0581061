/*
 * Turns a JCE Diffie-Hellman public key into a CKK_DH object whose three parts follow the PARTS
 * order, or reads those parts back from a token object. The JCE constructor rejects any other key
 * class with InvalidKeyException first, and makeParts runs before the parts are set or read.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A Diffie-Hellman public key (CKK_DH).
 */
public class DHPublicKey
		extends PublicKey
{
	private static final long[] PARTS = { 304L, 306L, 17L }; // CKA_PRIME, CKA_BASE, CKA_VALUE

	public DHPublicKey(java.security.PublicKey pub)
		throws InvalidKeyException
	{
		super();
		if (!(pub instanceof javax.crypto.interfaces.DHPublicKey))
			throw new InvalidKeyException("Not a DH public key : " + pub.getClass());
		javax.crypto.interfaces.DHPublicKey key = (javax.crypto.interfaces.DHPublicKey) pub;

		setKeyType(2L); // CKK_DH
		makeParts(PARTS);
		setPart(0, key.getParams().getP());
		setPart(1, key.getParams().getG());
		// Index 2 holds the public value y, in the place where DHPrivateKey stores x.
		setPart(2, key.getY());
	}

	protected DHPublicKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(PARTS);
		readParts(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new DHPublicKey(mod, sid, hObj);
	}
}
