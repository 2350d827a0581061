package com.lordara.provider.crypto.spec;

import java.security.spec.EncodedKeySpec;

/**
 * An RSA private key in its PKCS#1 RSAPrivateKey DER encoding.
 */
public class PKCS1EncodedPrivateKeySpec extends EncodedKeySpec {
   public PKCS1EncodedPrivateKeySpec(byte[] encodedKey) {
      super(encodedKey);
   }

   public String getFormat() {
      return "PKCS#1";
   }
}
