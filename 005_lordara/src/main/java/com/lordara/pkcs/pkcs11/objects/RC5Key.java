/*
 * Makes an RC5 key template whose CKA_VALUE part holds the raw bytes of a JCA key, of any
 * non-empty length since sizes is null. It can also read such a key from a module's object.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * An RC5 key (CKK_RC5).
 */
public class RC5Key
		extends ValuedSecretKey
{
	public RC5Key(javax.crypto.SecretKey key)
		throws InvalidKeyException
	{
		super(25L, key, null);
	}

	protected RC5Key(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new RC5Key(mod, sid, hObj);
	}
}
