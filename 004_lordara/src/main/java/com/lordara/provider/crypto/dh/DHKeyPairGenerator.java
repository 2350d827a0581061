/*
 * Produces Diffie-Hellman key pairs from a group (p, g), a prime size and a private exponent size.
 * initialize with a key size sets genParam so each later generateKeyPair asks the provider's
 * parameter generator for a new group, while initialize with a DHParameterSpec fixes p and g and
 * clears genParam. With no initialize call at all, a 2048-bit group is generated on the first call
 * and reused afterwards. Each pair takes a random exponent x of exponentSize bits and computes y =
 * g^x mod p.
 */
package com.lordara.provider.crypto.dh;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGenerator extends KeyPairGenerator
{

        private BigInteger p, g, x, y;
        private int primeSize;
        private int exponentSize;
        private SecureRandom random;
        private boolean genParam = false;
        

        public DHKeyPairGenerator() {
          super("DH");
          // Default prime size; an exponent size of 0 means derive it from the prime size when
          // generating.
          primeSize = 2048;
          exponentSize = 0;
          
        }
        static Class dhParameterSpecClass;
        static Class classForName(String name) {
                try {
                        return Class.forName(name);
                } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
        }
        public KeyPair generateKeyPair()
        {
          // A SecureRandom is created only when none was supplied.
          if (random == null) {
            random = new SecureRandom();
          }
          if (exponentSize == 0) {
            // For a 2048-bit prime the exponent gets 2047 bits; the value is stored, so it
            // persists until the next initialize call.
            exponentSize = primeSize - 1;
          }
          // genParam stays true after generation, so after initialize(int) every call builds a new
          // group instead of reusing the cached one.
          if (p == null || g == null || genParam == true) {
        	AlgorithmParameterGenerator algpg;
            try {
                // Group generation is tied to the provider registered as "Lordara"; a missing
                // algorithm or provider surfaces as IllegalStateException.
                algpg = AlgorithmParameterGenerator.getInstance("DH", "Lordara");
            } catch (NoSuchAlgorithmException e1) {
                throw new IllegalStateException("generator uninitialised");
            } catch (NoSuchProviderException e1) {
                throw new IllegalStateException("Lordara Provider is not properly initialized");
            }
            algpg.init(primeSize, random);
            AlgorithmParameters params;
            try {
                params = algpg.generateParameters();
                DHParameterSpec dhps =
                    (DHParameterSpec)params.getParameterSpec(dhParameterSpecClass != null ? dhParameterSpecClass
                            : (dhParameterSpecClass = classForName("javax.crypto.spec.DHParameterSpec")));
                p = dhps.getP();
                g = dhps.getG();
            } catch (InvalidParameterSpecException e) {
                throw new RuntimeException(e.getMessage());
            }
          }
          // This BigInteger constructor gives a value uniformly chosen from 0 to 2^exponentSize -
          // 1.
          x = new BigInteger(exponentSize, random);
          y = g.modPow(x, p);
          
          try {
              // The exponent size is passed on as the keys' l value; if either key constructor
              // throws, the trace is printed and the method returns null.
              return new KeyPair(new DHPublicKeyImpl(y, p, g, exponentSize), new DHPrivateKeyImpl(x, p, g, exponentSize));
          } catch (Exception e) {
              e.printStackTrace();
          }
          return null; 
        }

        public void initialize(int keysize)
        {
          primeSize = keysize;
          exponentSize = 0;
          // Each call to this overload replaces the random source with a new SecureRandom.
          random = new SecureRandom();
          genParam = true;
        }

        public void initialize(int keysize, SecureRandom random)
        {
            primeSize = keysize;
            exponentSize = 0;
            this.random = random;
            genParam = true;
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException
            {
              // The random source is stored only when the spec is a DHParameterSpec; any other
              // spec is rejected before state changes.
              if (params instanceof DHParameterSpec) {
                    this.random = random;
              } else {
                throw new InvalidAlgorithmParameterException(
                                                             "Bad parameter spec");
              }
              p = ((DHParameterSpec)params).getP();
              g = ((DHParameterSpec)params).getG();
              genParam = false;
              // The prime size follows from p itself, and an L of 0 leaves the exponent size to be
              // derived at generation time.
              primeSize = p.bitLength();
              exponentSize = ((DHParameterSpec)params).getL();
              // The exponent must be shorter than the modulus: with a 2048-bit p, L = 256 passes
              // and L = 2048 fails; p, g and the sizes are already written when this check throws.
              if (exponentSize != 0 && exponentSize >= primeSize)
                  {
                   throw new InvalidAlgorithmParameterException(
                                                        "Exponent must be smaller than modulus");
                  }
            }
}
