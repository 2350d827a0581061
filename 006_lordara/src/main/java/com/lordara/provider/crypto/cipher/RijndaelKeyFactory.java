package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.SecretKeyFactorySpi;
import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.spec.RijndaelKeySpec;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * RijndaelKeyFactory implementation class is an key factory class which
 * convert an key specification to a secret key object.
 */
public class RijndaelKeyFactory extends SecretKeyFactorySpi
{
  /**
   * Class objects for the spec types, looked up by name on first use in engineGetKeySpec and
   * cached here.
   */
  static Class secretKeySpecClass;
  static Class rijndaelKeySpecClass;

	protected SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException
	{
		// The JCE entry point delegates to the cryptox variant, so both paths apply the same spec
		// checks.
		return engineGenerateSecretX(keySpec);
	}
  /**
   * Generates the key object matched with the given key specification.
   *
   * @param keySpec the key specification which denote the new key.
   * @return the new key.
   * @exception InvalidKeySpecException if the format of key specification
   * is invalid.
   */
  protected com.lordara.cryptox.SecretKey engineGenerateSecretX(KeySpec keySpec)
    throws InvalidKeySpecException
  {

	if (keySpec instanceof RijndaelKeySpec) {
	  RijndaelKeySpec spec = (RijndaelKeySpec) keySpec;
	  return new RijndaelKey(spec.getKey());
	} else if (keySpec instanceof SecretKeySpec) {
		// The spec is converted with AutoJCE.toJCEX before the cast below, and the cast expects
		// the cryptox SecretKeySpec.
		keySpec = (KeySpec) AutoJCE.toJCEX(keySpec);
		com.lordara.cryptox.spec.SecretKeySpec skspec = (com.lordara.cryptox.spec.SecretKeySpec) keySpec;
		String alg = skspec.getAlgorithm();
		// A prefix test on the upper-cased name, so "aes", "AES/CBC/PKCS5Padding" and "Rijndael"
		// all pass.
		if ((!alg.toUpperCase().startsWith("RIJNDAEL"))
				&& (!alg.toUpperCase().startsWith("AES")))
			throw new InvalidKeySpecException("SecretKeySpec not for Rijndael");
		if (!"RAW".equals(skspec.getFormat()))
			throw new InvalidKeySpecException("Unknown encoding format in KeySpec");

		return new RijndaelKey(skspec.getEncoded());

	} else
		throw new InvalidKeySpecException(keySpec.getClass().getName()
			+ " not valid for Rijndael.");
	}

  /**
   * Return the key specification of the given key object.
   *
   * @param key the key interface
   * @param keySpec the class of key specification.
   * @return the key specification object.
   * @exception InvalidKeySpecException if the key cannot be converted to the
   * given key specification.
   */
  protected KeySpec engineGetKeySpec(com.lordara.cryptox.SecretKey key,
                                       Class keySpec)
    throws InvalidKeySpecException
  {
    // Keys of other classes, and requested spec classes matching neither branch, fall through to
    // the final exception.
    if(key instanceof RijndaelKey) {
      // SecretKeySpec is tried first and matches only that class or a subclass, so a supertype
      // such as KeySpec is refused.
      if (
      	(secretKeySpecClass == null ?
			(secretKeySpecClass = classForName("com.lordara.cryptox.spec.SecretKeySpec")) :
			secretKeySpecClass
		).isAssignableFrom(keySpec)
		)
      {
        // The returned spec is named "Rijndael" even when the key was built from an AES
        // SecretKeySpec.
        return new com.lordara.cryptox.spec.SecretKeySpec(key.getEncoded(), "Rijndael");
      } else if (
      	(rijndaelKeySpecClass == null ?
			(rijndaelKeySpecClass = classForName("com.lordara.provider.crypto.spec.RijndaelKeySpec")) :
			rijndaelKeySpecClass
		).isAssignableFrom(keySpec)
		)
      {
        try {
          return new RijndaelKeySpec(key.getEncoded());
        } catch (InvalidKeyException e) {
          // Only the text of the InvalidKeyException is kept, not the exception as a cause.
          throw new InvalidKeySpecException(e.toString());
        }
      }
    }
    throw new InvalidKeySpecException("not implemented");
  }

  /**
   * Produce the key object which matched the given symmetric key.
   *
   * @param key the key object which implements <code>SecretKey</code>.
   * @return the RijndaelKey instance which represent this Rijndael
   * symmetric key.
   * @exception InvalidKeyException when the key is inappropriate for this
   * key factory.
   */
  protected javax.crypto.SecretKey engineTranslateKey(SecretKey key)
    throws InvalidKeyException
  {
    // Only the exact name "Rijndael" is accepted. A key named "AES" is refused here, although
    // engineGenerateSecretX accepts an AES SecretKeySpec.
    if (key.getAlgorithm().equals("Rijndael"))
    {
      return new RijndaelKey(key.getEncoded());
    }
    throw new InvalidKeyException("not a Rijndael key");
  }
  protected com.lordara.cryptox.SecretKey engineTranslateKey(com.lordara.cryptox.SecretKey key)
		 throws InvalidKeyException
  {
    if (key.getAlgorithm().equals("Rijndael"))
    {
      return new RijndaelKey(key.getEncoded());
    }
    throw new InvalidKeyException("not a Rijndael key");
  }

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, keeping it as the cause, so the
	 * lookup can sit inside an expression.
	 */
	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		} catch (java.lang.ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
