/*
 * Builds a DSA private key template from a JCA key by filling four key-material parts: prime p,
 * subprime q, base g and private value x. It can instead read those parts, together with the
 * common key attributes, from a module's object, given its session and handle.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

/**
 * A DSA private key (CKK_DSA).
 */
public class DSAPrivateKey
		extends PrivateKey
{
	/**
	 * The order here fixes the part indices that the constructor passes to setPart, so p is 0, q
	 * is 1, g is 2 and x is 3.
	 */
	private static final long[] PARTS = { 304L, 305L, 306L, 17L }; // CKA_PRIME, CKA_SUBPRIME, CKA_BASE, CKA_VALUE

	public DSAPrivateKey(java.security.interfaces.DSAPrivateKey key)
	{
		super();
		setKeyType(1L); // CKK_DSA
		makeParts(PARTS);
		setPart(0, key.getParams().getP());
		setPart(1, key.getParams().getQ());
		setPart(2, key.getParams().getG());
		setPart(3, key.getX());
	}

	protected DSAPrivateKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(PARTS);
		readParts(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new DSAPrivateKey(mod, sid, hObj);
	}
}
