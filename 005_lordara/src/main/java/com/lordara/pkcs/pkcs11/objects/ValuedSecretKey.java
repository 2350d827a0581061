package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;

/**
 * A secret key whose key material is its CKA_VALUE: the base of the
 * DES, DESede, RC2, RC4, RC5, SEED and generic secret keys.
 */
public abstract class ValuedSecretKey
		extends SecretKey
{
	/**
	 * Takes the raw key bytes of a JCA key.
	 * @param sizes the key lengths in bytes the type allows, or null for any
	 */
	protected ValuedSecretKey(long type, javax.crypto.SecretKey key, int[] sizes)
		throws InvalidKeyException
	{
		super();
		byte[] raw = key.getEncoded();
		if (raw == null || raw.length == 0)
			throw new InvalidKeyException("Key has no raw encoding");
		if (sizes != null) {
			boolean fits = false;
			for (int i = 0; i < sizes.length; i++)
				if (raw.length == sizes[i]) fits = true;
			if (!fits)
				throw new InvalidKeyException("Invalid key length : " + raw.length);
		}
		setKeyType(type);
		makeParts(new long[] { 17L }); // CKA_VALUE
		parts[0].setBytes(raw);
	}

	protected ValuedSecretKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(new long[] { 17L });
		readParts(module,sid,object);
	}
}
