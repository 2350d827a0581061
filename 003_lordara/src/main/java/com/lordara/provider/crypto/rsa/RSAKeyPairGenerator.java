/*
 * Generates RSA key pairs by splitting keySize between two primes and drawing them from a
 * caller-supplied SecureRandom or a provider-specific one. _generateKeyPair repeats the draw until
 * e is coprime to p−1 and q−1 and the modulus length is a multiple of eight, and it keeps every
 * CRT component in fields. createKeyPair turns those fields into keys through the provider's RSA
 * KeyFactory. Each pair must then pass an encrypt-then-decrypt check before it is returned.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class RSAKeyPairGenerator extends KeyPairGenerator {
  private int keySize;
  private SecureRandom random;

  private BigInteger modulus;
  private BigInteger publicExponent;
  private BigInteger privateExponent;
  private BigInteger primeP;
  private BigInteger primeQ;
  private BigInteger primeExponentP;
  private BigInteger primeExponentQ;
  private BigInteger crtCoefficient;
  private BigInteger one = new BigInteger("1");

  public RSAKeyPairGenerator() {
    super("RSA") ;
    keySize = 1024 ;

    // Builds the default public exponent from three unsigned big-endian bytes.
    byte[] def_exp = new byte[3];
    def_exp[0] = 1;
    def_exp[1] = 0;
    def_exp[2] = 1;
    publicExponent = new BigInteger(1,def_exp);
  }

  public void changePublicExponent(int exp) {
    // Only the three listed values are accepted; any other value throws and leaves the current
    // exponent in place.
    if ( (exp == 3) || (exp == 7) || (exp == 65537) ) {
      publicExponent = new BigInteger(exp + "");
    } else throw new IllegalArgumentException("only 3, 7, 65537 can be used.");
  }
  protected KeyPair _generateKeyPair() {
    // For keySize 1024 the split gives len1 = 512 and len2 = 512; for keySize 1025 it gives len1 =
    // 513 and len2 = 512, so p takes the extra bit.
    int len1 = (keySize+1)/2;
    int len2 = keySize-len1;
    // With no generator supplied to initialize, the provider's FIPS186-2Appendix3 SecureRandom is
    // requested. A supplied generator is first passed to LordaraProvider.checkKSXRandom.
    if (random == null) {
      try {
        random = SecureRandom.getInstance("FIPS186-2Appendix3",
            LordaraProvider.NAME);
      } catch (Exception e) {
        throw new RuntimeException("[A] FIPS186-2Appendix3 를 사용할수 "+
           "없습니다.",e);
      }
    } else {
      LordaraProvider.checkKSXRandom(random);
    }

    for(;;) {
      primeP = new BigInteger(len1, 50, random);
      primeP = primeP.setBit(0);
      // On an odd candidate, clearBit(0) gives p−1, and the candidate is drawn again unless
      // gcd(p−1, e) is 1, because e must be invertible mod (p−1)(q−1). For example, with e = 3 and
      // p = 7, gcd(6, 3) = 3, so p is redrawn.
      if (primeP.clearBit(0).gcd(publicExponent).compareTo(one)!=0) continue;
      BigInteger q1 = primeP.clearBit(0);
      for(;;) {
        primeQ = new BigInteger(len2, 50, random);
        primeQ = primeQ.setBit(0);
        if (primeQ.clearBit(0).gcd(publicExponent).compareTo(one)!=0) continue;
        break;
      }
      BigInteger q2 = primeQ.clearBit(0);
      modulus = primeP.multiply(primeQ);
      // phi = (p−1)(q−1) and d = e^-1 mod phi. The CRT exponents are d mod (p−1) and d mod (q−1),
      // and the coefficient is q^-1 mod p.
      BigInteger phi = (primeP.clearBit(0)).multiply(primeQ.clearBit(0));
      privateExponent = publicExponent.modInverse(phi);
      primeExponentP = privateExponent.mod(q1);
      primeExponentQ = privateExponent.mod(q2);
      crtCoefficient = primeQ.modInverse(primeP);
      // Two primes of 512 bits can give a 1023-bit modulus, so both primes are drawn again until
      // the bit length is divisible by eight.
      if (modulus.bitLength() % 8 == 0) break;
    }
    KeyPair kp = createKeyPair();

    //pair-wise consistency test
    try {
      // The round trip shows that the private key undoes the public key. Ciphertext that equals
      // the plaintext also counts as a failure.
      byte[] test = "0123456789abcdef".getBytes();
      PublicKey pubKey = kp.getPublic();
      PrivateKey priKey = kp.getPrivate();
      Cipher c = Cipher.getInstance("RSA", LordaraProvider.NAME);
      c.init(1, pubKey); // encrypt
      byte[] enc = c.doFinal(test);
      if (java.util.Arrays.equals(enc, test)) {
        throw new KSXRuntimeException(
            "pair-wise consistency test fail.(ciphertext=plaintext)");
      }

      c.init(2, priKey); // decrypt
      byte[] dec = c.doFinal(enc);
      if (!java.util.Arrays.equals(dec, test)) {
        throw new KSXRuntimeException(
            "pair-wise consistency test fail.(plaintext!=output)");
      }
    } catch (KSXRuntimeException ks) {
      throw ks;
    } catch (Exception e) {
      throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
    }

    return kp;
  }

  private KeyPair createKeyPair() {
    // Keys are built through the KeyFactory registered under LordaraProvider.NAME, so their
    // classes are whatever that factory returns.
    RSAPrivateCrtKeySpec privateKeySpec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
    RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);

    try {
      KeyFactory factory = KeyFactory.getInstance("RSA", LordaraProvider.NAME);
      PrivateKey priKey = factory.generatePrivate(privateKeySpec);
      PublicKey pubKey = factory.generatePublic(publicKeySpec);

      return new KeyPair(pubKey, priKey);

    } catch (Exception e) {
      throw new RuntimeException("RSA not installed");
    }
  }

  /**
   * Stores the size and random for the next _generateKeyPair. kSize is not checked here, and a
   * null kRandom brings back the default generator lookup.
   */
  protected void _initialize(int kSize, SecureRandom kRandom) {
    keySize = kSize ;
    random = kRandom ;
  }
  /**
   * Parameter specs are not supported; every call throws.
   */
  protected void _initialize(AlgorithmParameterSpec kSpec
      ,SecureRandom kRandom) throws InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException() ;
  }

}
