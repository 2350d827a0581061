/*
 * Single DES key with key type 19. It is built either from a JCE SecretKey, which passes the
 * length list {8} to ValuedSecretKey, or from an object handle, which is what getInstance does for
 * objects the module finds.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A single DES key (CKK_DES).
 */
public class DESKey
		extends ValuedSecretKey
{
	public DESKey(javax.crypto.SecretKey key)
		throws InvalidKeyException
	{
		super(19L, key, new int[] { 8 });
	}

	protected DESKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new DESKey(mod, sid, hObj);
	}
}
