package com.lordara.provider.crypto.cipher;

import com.lordara.cryptox.KeyGeneratorSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKey;

/**
 * RijndaelKeyGenerator is an generator class for Rijndael Key.
 * This class is registered at provider and generates the secret key
 * of Rijndael cipher algorithm.
 */
public class RijndaelKeyGenerator extends KeyGeneratorSpi
{
  SecureRandom rand;
  /**
   * Key length in bytes, 16 by default.
   */
  private int len = 16;
  /**
   * Initializes this key generator.
   * Current Lordara provider does not support the AlgorithmParameterSpec of
   * this generator.
   *
   * @param params the key generation parameters.
   * @param random the source of randomness for this generator.
   * @exception InvalidAlgorithmParameterException current Rijndael key
   * generator of provider does not support this.
   */
  protected void _engineInit(AlgorithmParameterSpec params,
                             SecureRandom random)
    throws InvalidAlgorithmParameterException
  {
    // Every call throws, null params included. Only the size and randomness inits configure this
    // generator.
    throw new InvalidAlgorithmParameterException("Not Support AlgotithmParameterSpec yet");
  }

  /**
   * Initializes this key generator with the default key size and the
   * given source of randomness.
   *
   * @param random the source of randomness for this generator.
   */
  protected void _engineInit(SecureRandom random)
  { // initialize to Rijndael-128
    rand = random;
    len = 16;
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
    // Converts bits to bytes with truncation: 128, 192 and 256 give 16, 24 and 32. Sizes not
    // divisible by 8 lose the remainder, and the size is not checked.
    len = keysize / 8;
  }
  /**
   * Generates a secret key object for Rijndael algorithm.
   *
   * @return the new key.
   */
  protected SecretKey _engineGenerateKey()
  {

    // A default SecureRandom is created when no init call supplied one, or when null was passed.
    if (rand == null)
      rand = new SecureRandom();
    byte[] bytes = new byte[len];
    RijndaelKey key = null;
    rand.nextBytes(bytes);

    key = new RijndaelKey(bytes);
    return key;
  }

}
