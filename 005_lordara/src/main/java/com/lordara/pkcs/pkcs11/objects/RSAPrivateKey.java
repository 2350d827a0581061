/*
 * Turns a JCA RSA private key into a template holding the modulus and private exponent. When the
 * key is a CRT key, it also holds the public exponent, both primes, both prime exponents and the
 * coefficient. Keys of other kinds are rejected with InvalidKeyException. The module constructor
 * reads all eight parts from an object instead.
 */
package com.lordara.pkcs.pkcs11.objects;

import com.lordara.pkcs.pkcs11.PKCS11;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

/**
 * An RSA private key (CKK_RSA).
 */
public class RSAPrivateKey
		extends PrivateKey
{
	// CKA_MODULUS, CKA_PRIVATE_EXPONENT, CKA_PUBLIC_EXPONENT, CKA_PRIME_1, CKA_PRIME_2,
	// CKA_EXPONENT_1, CKA_EXPONENT_2, CKA_COEFFICIENT
	private static final long[] PARTS = { 288L, 291L, 290L, 292L, 293L, 294L, 295L, 296L };

	public RSAPrivateKey(java.security.PrivateKey key)
		throws InvalidKeyException
	{
		super();
		// The type check runs before any attribute is set, so a wrong key fails with
		// InvalidKeyException rather than a ClassCastException.
		if (!(key instanceof java.security.interfaces.RSAPrivateKey))
			throw new InvalidKeyException("Not an RSA private key : " + key.getClass());
		java.security.interfaces.RSAPrivateKey rsa = (java.security.interfaces.RSAPrivateKey) key;

		setKeyType(0L); // CKK_RSA
		makeParts(PARTS);
		setPart(0, rsa.getModulus());
		setPart(1, rsa.getPrivateExponent());
		// For a key without CRT values, parts 2 to 7 stay without a value and getCkAttributes
		// leaves them out of the template.
		if (key instanceof RSAPrivateCrtKey) {
			RSAPrivateCrtKey crt = (RSAPrivateCrtKey) key;
			setPart(2, crt.getPublicExponent());
			setPart(3, crt.getPrimeP());
			setPart(4, crt.getPrimeQ());
			setPart(5, crt.getPrimeExponentP());
			setPart(6, crt.getPrimeExponentQ());
			setPart(7, crt.getCrtCoefficient());
		}
	}

	protected RSAPrivateKey(PKCS11 module, long sid, long object)
		throws PKCS11Exception
	{
		super(module,sid,object);
		makeParts(PARTS);
		readParts(module,sid,object);
	}

	public static PKCS11Object getInstance(PKCS11 mod, long sid, long hObj)
		throws PKCS11Exception
	{
		return new RSAPrivateKey(mod, sid, hObj);
	}
}
