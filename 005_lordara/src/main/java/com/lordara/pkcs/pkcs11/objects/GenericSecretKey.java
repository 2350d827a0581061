/*
 * Makes a generic secret key template whose only part, CKA_VALUE, holds the raw bytes of a JCA
 * key. Passing null sizes allows any non-empty length. It can also read such a key back from a
 * module's object.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A generic secret key (CKK_GENERIC_SECRET), e.g. an HMAC key.
 */
public class GenericSecretKey
		extends ValuedSecretKey
{
	public GenericSecretKey(javax.crypto.SecretKey key)
		throws InvalidKeyException
	{
		super(16L, key, null);
	}

	protected GenericSecretKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new GenericSecretKey(mod, sid, hObj);
	}
}
