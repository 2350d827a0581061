package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * ESDH (RFC 2631) key agreement parameters: the name of the key-wrap algorithm
 * the KEK is made for, the KEK length in bytes and the optional user keying
 * material (partyAInfo).
 */
public class ESDHParameter implements AlgorithmParameterSpec {
   private String algorithm;
   private int keyLength;
   private byte[] ukm;

   public ESDHParameter(String algorithm, int keyLength, byte[] ukm) {
      this.algorithm = algorithm;
      this.keyLength = keyLength;
      this.ukm = ukm;
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public int getKeyLength() {
      return this.keyLength;
   }

   public byte[] getUKM() {
      return this.ukm;
   }
}
