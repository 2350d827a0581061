package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Sizes (in bits) of the primes p and q for KCDSA parameter generation, and
 * optionally the hash algorithm the generator derives them with.
 */
public class KCDSAGenParameterSpec implements AlgorithmParameterSpec {
   private int pSize;
   private int qSize;
   private String hashAlg;

   public KCDSAGenParameterSpec(int pSize, int qSize) {
      this(pSize, qSize, null);
   }

   public KCDSAGenParameterSpec(int pSize, int qSize, String hashAlg) {
      this.pSize = pSize;
      this.qSize = qSize;
      this.hashAlg = hashAlg;
   }

   public int getPsize() {
      return this.pSize;
   }

   public int getQsize() {
      return this.qSize;
   }

   public String getHashAlg() {
      return this.hashAlg;
   }
}
