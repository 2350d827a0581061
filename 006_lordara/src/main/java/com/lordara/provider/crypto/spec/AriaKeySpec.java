/*
 * Holds a private copy of an ARIA key after checking that it is 16, 24 or 32 bytes long, and can
 * wipe it. getKey hands out the internal array itself, so zeroize also clears what callers hold.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.cryptox.Zeroizable;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;
import java.util.Arrays;

public class AriaKeySpec implements Zeroizable, KeySpec {
   public static final int ARIA128_KEY_LEN = 16;
   public static final int ARIA192_KEY_LEN = 24;
   public static final int ARIA256_KEY_LEN = 32;
   private byte[] ariaKey;

   public AriaKeySpec(byte[] key) throws InvalidKeyException {
      // A 20-byte key, for instance, is rejected; a null key fails with NullPointerException when
      // its length is read.
      if (key.length != ARIA128_KEY_LEN && key.length != ARIA192_KEY_LEN && key.length != ARIA256_KEY_LEN) {
         throw new InvalidKeyException("Invaild key size.('ARIA 알고리즘의 키는 128,192,256 bit 만 지원합니다.')");
      } else {
         this.ariaKey = new byte[key.length];
         System.arraycopy(key, 0, this.ariaKey, 0, key.length);
      }
   }

   public byte[] getKey() {
      return this.ariaKey;
   }

   public void zeroize() {
      Arrays.fill(this.ariaKey, (byte)0);
   }
}
