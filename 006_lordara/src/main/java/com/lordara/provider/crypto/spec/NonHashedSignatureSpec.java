package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Names the hash algorithm that produced the digest given to a non-hashing
 * signature (e.g. "RSA", "NonHashedDSA").
 */
public class NonHashedSignatureSpec implements AlgorithmParameterSpec {
   private String hashAlgorithm;

   public NonHashedSignatureSpec(String hashAlgorithm) {
      this.hashAlgorithm = hashAlgorithm;
   }

   public String getHashAlgorithm() {
      return this.hashAlgorithm;
   }
}
