package com.lordara.provider.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * RSASSA-PSS parameters: the salt used for signing, or only the salt length
 * expected when verifying.
 */
public class RSAPSSParameterSpec implements AlgorithmParameterSpec {
   private byte[] salt;
   private int size;

   public RSAPSSParameterSpec(byte[] salt) {
      this.salt = salt;
      this.size = salt.length;
   }

   public RSAPSSParameterSpec(int size) {
      this.size = size;
   }

   public byte[] getSalt() {
      return this.salt;
   }

   public int getSize() {
      return this.size;
   }
}
