/*
 * Makes a SEED key template whose CKA_VALUE part holds the raw bytes of a JCA key. It can also
 * read such a key back from a module's object.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A SEED key (the vendor key type CKK_SEED, 0xDE4369A5).
 */
public class SEEDKey
		extends ValuedSecretKey
{
	public SEEDKey(javax.crypto.SecretKey key)
		throws InvalidKeyException
	{
		// The single allowed size makes ValuedSecretKey reject any encoding that is not 16 bytes
		// long; a 24-byte key, for example, throws InvalidKeyException.
		super(3728959909L, key, new int[] { 16 });
	}

	protected SEEDKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new SEEDKey(mod, sid, hObj);
	}
}
