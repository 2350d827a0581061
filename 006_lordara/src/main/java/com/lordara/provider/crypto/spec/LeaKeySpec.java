/*
 * Holds a private copy of a LEA key after checking that it is 16, 24 or 32 bytes long, and can
 * wipe it. getKey returns the internal array, so zeroize clears it for callers too.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class LeaKeySpec implements Zeroizable, KeySpec {
   public static final int LEA128_KEY_LEN = 16;
   public static final int LEA192_KEY_LEN = 24;
   public static final int LEA256_KEY_LEN = 32;
   private byte[] LeaKey;

   public LeaKeySpec(byte[] key) throws InvalidKeyException {
      // Any other length, such as 20 bytes, throws InvalidKeyException; a null key throws
      // NullPointerException.
      if (key.length != LEA128_KEY_LEN && key.length != LEA192_KEY_LEN && key.length != LEA256_KEY_LEN) {
         throw new InvalidKeyException("Invaild key size.('Lea 알고리즘의 키는 128,192,256 bit 만 지원합니다.')");
      } else {
         this.LeaKey = new byte[key.length];
         System.arraycopy(key, 0, this.LeaKey, 0, key.length);
      }
   }

   public byte[] getKey() {
      return this.LeaKey;
   }

   public void zeroize() {
      Arrays.fill(this.LeaKey, (byte)0);
   }
}
