package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A two-key (CKK_DES2) or three-key (CKK_DES3) triple DES key.
 */
public class DESedeKey
		extends ValuedSecretKey
{
	public DESedeKey(javax.crypto.SecretKey key)
		throws InvalidKeyException
	{
		super(21L, key, new int[] { 16, 24 }); // CKK_DES3
		if (parts[0].getBytes().length == 16)
			setKeyType(20L); // CKK_DES2
	}

	protected DESedeKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
	}

	/**
	 * @param type CKK_DES2 or CKK_DES3, as the module's CKA_KEY_TYPE says
	 */
	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj, long type)
		throws PKCS11Exception
	{
		DESedeKey key = new DESedeKey(mod, sid, hObj);
		key.setKeyType(type);
		return key;
	}
}
