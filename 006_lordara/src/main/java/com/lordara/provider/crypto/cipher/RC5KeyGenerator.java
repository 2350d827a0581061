package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

public class RC5KeyGenerator extends KeyGeneratorSpi {

  SecureRandom rand;
  /**
   * Key length in bytes, not bits. It stays at 8 bytes until an init call sets another size.
   */
  private int len = 8;
  /**
   * Initializes this key generator.
   *
   * @param params the key generation parameters.
   * @param random the source of randomness for this generator.
   * @exception InvalidAlgorithmParameterException if the given parameters
   * are inappropriate for this key generator.
   */
  protected void _engineInit(AlgorithmParameterSpec params,
                             SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    // Null params are accepted and behave like the randomness-only init.
    if (params != null)
      throw new InvalidAlgorithmParameterException("No need param");
    rand = random;
    len = 8;
  }

  /**
   * Initializes this key generator with the default key size and the
   * given source of randomness.
   *
   * @param random the source of randomness for this generator.
   */
  protected void _engineInit(SecureRandom random)
  { // default to an 8-byte key
    rand = random;
    len = 8;
  }

  /**
   * Initializes this key generator with the specified size and source
   * of randomness.
   *
   * @param keysize the size of the key to be generated, in bits.
   * @param random the source of randomness for this generator.
   */
  protected void _engineInit(int keysize,
                             SecureRandom random)
  {
    rand = random;
    // Integer division drops spare bits: 100 bits gives 12 bytes, and anything under 8 bits gives
    // an empty key.
    len = keysize/8;
  }
  /**
   * Generates a secret key object for RC5 algorithm.
   *
   * @return the new key.
   */
  protected SecretKey _engineGenerateKey()
  {

    // A default SecureRandom is created when no init call supplied one, or when null was passed.
    if (rand == null)
      rand = new SecureRandom();
    byte[] bytes = new byte[len];
    RC5Key key = null;
    rand.nextBytes(bytes);

    key = new RC5Key(bytes);
    return key;
  }

}
