package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.RC5KeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC5KeyFactory Implementation.
 */
public class RC5KeyFactory extends SecretKeyFactorySpi
{
  /**
   * Class objects for the spec types, looked up by name on first use in engineGetKeySpec and
   * cached here. A failed lookup surfaces as NoClassDefFoundError.
   */
  static Class secretKeySpecClass;
  static Class rc5KeySpecClass;

  /**
   *  Generates a <code>SecretKey</code> object from the provided key
   *  specification (key material).
   *
   * @param keySpec the specification (key material) of the secret key 
   * @return the secret key
   * @exception InvalidKeySpecException if the given key specification
   * is inappropriate for this secret-key factory to produce a secret key.
   */
  protected SecretKey engineGenerateSecret(KeySpec keySpec)
    throws InvalidKeySpecException
  {
    // The JCE entry point delegates to the cryptox variant, so both paths apply the same spec
    // checks.
    return engineGenerateSecretX(keySpec);
  }

	protected com.lordara.cryptox.SecretKey engineGenerateSecretX(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		if (keySpec instanceof RC5KeySpec) {
			RC5KeySpec spec = (RC5KeySpec) keySpec;
			return new RC5Key(spec.getKey());
		} else if (keySpec instanceof SecretKeySpec) {
			// The spec is passed through AutoJCE.toJCEX before the cast below, and the cast
			// expects that result to be the cryptox SecretKeySpec.
			keySpec = (KeySpec) AutoJCE.toJCEX(keySpec);
			com.lordara.cryptox.spec.SecretKeySpec skspec = (com.lordara.cryptox.spec.SecretKeySpec) keySpec;
			// The match is case-sensitive and may sit anywhere in the name, so "RC5/CBC" passes
			// but "rc5" is rejected.
			if (skspec.getAlgorithm().indexOf("RC5") == -1)
				throw new InvalidKeySpecException("SecretKeySpec not for RC5");
			if (!"RAW".equals(skspec.getFormat()))
				throw new InvalidKeySpecException("Unknown encoding format in KeySpec");
			return new RC5Key(skspec.getEncoded());
		} else
			throw new InvalidKeySpecException(keySpec.getClass().getName()
				+ " not valid for RC5.");
	}

  /**
   * Returns a specification (key material) of the given key object.
   *
   * @param key the key
   * @param keySpec the requested key specification
   * @return the underlying key specification (key material) in an object
   * having <code>com.lordara.cryptox.spec.SecretKeySpec</code> or
   * com.lordara.provider.crypto.spec.RC5KeySpec
   * @exception InvalidKeySpecException if the requested key specification
   * is inappropriate for the given key
   */
  protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
                                       Class keySpec)
    throws InvalidKeySpecException
  {
    // Keys of other classes, and requested spec classes matching neither branch, fall through to
    // the final exception.
    if(key instanceof RC5Key) {
      // The SecretKeySpec branch is tried first. It matches only SecretKeySpec or a subclass, so
      // asking for a supertype such as KeySpec is refused.
      if (
      	(secretKeySpecClass == null ?
				(secretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec")) :
				secretKeySpecClass
		).isAssignableFrom(keySpec)
		)
      {
        return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "RC5");
      } else if (
      	(rc5KeySpecClass == null ?
			(rc5KeySpecClass = classForName("com.lordara.provider.crypto.spec.RC5KeySpec")) :
			rc5KeySpecClass
		).isAssignableFrom(keySpec)
		)
      {
        try {
          return new RC5KeySpec(key.getEncoded());
        } catch (InvalidKeyException e) {
          // Only the text of the InvalidKeyException is carried over, not the exception as a
          // cause.
          throw new InvalidKeySpecException(e.toString());
        }
      }
    }
    throw new InvalidKeySpecException("not implemented");
  }

  /**
   * Translates a key object, whose provider may be unknown or
   * potentially untrusted, into a corresponding key object of this
   * key factory.
   *
   * @param key the key whose provider is unknown or untrusted
   * @return the translated key.
   * @exception InvalidKeyException if the given key cannot be
   * processed by this key factory.
   */
  protected javax.crypto.SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException
  {
    // The name comparison is exact and case-sensitive, stricter than the substring test in
    // engineGenerateSecretX.
    if (key.getAlgorithm().equals("RC5"))
    {
      return new RC5Key(key.getEncoded());
    }
    throw new InvalidKeyException("not a RC5 key");
  }

	protected com.lordara.cryptox.SecretKey engineTranslateKey(com.lordara.cryptox.SecretKey key)
		throws InvalidKeyException
	{
		if (key.getAlgorithm().equals("RC5"))
			return new RC5Key(key.getEncoded());
		throw new InvalidKeyException("not a RC5 key");
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside an
	 * expression. The original exception is kept as the cause.
	 */
	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
