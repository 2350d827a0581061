package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * RSAES-OAEP parameters: the hash algorithm (also used by MGF1) and an optional
 * fixed seed; with a null seed the cipher draws a random one.
 */
public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {
   private String algorithm;
   private byte[] seed;

   public RSAOAEPParameterSpec(String algorithm, byte[] seed) {
      this.algorithm = algorithm;
      this.seed = seed;
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public byte[] getSeed() {
      return this.seed;
   }
}
