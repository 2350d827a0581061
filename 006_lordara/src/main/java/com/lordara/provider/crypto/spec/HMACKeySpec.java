/*
 * Holds a cloned HMAC key of any length, with no size check, and can zero it in place. The public
 * field and getKey expose the same array, so zeroize affects every holder of it.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class HMACKeySpec implements Zeroizable, KeySpec {
   public byte[] hmacKey;

   public HMACKeySpec(byte[] key) throws InvalidKeyException {
      this.hmacKey = (byte[])key.clone();
   }

   public byte[] getKey() {
      return this.hmacKey;
   }

   public void zeroize() {
      Arrays.fill(this.hmacKey, (byte)0);
   }
}
