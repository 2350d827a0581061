package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * KCDSA public key: the public value Y with the domain parameters P, Q, G.
 */
public class KCDSAPublicKeySpec implements KeySpec {
   private BigInteger Y;
   private BigInteger P;
   private BigInteger Q;
   private BigInteger G;

   public KCDSAPublicKeySpec(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
      this.Y = y;
      this.P = p;
      this.Q = q;
      this.G = g;
   }

   public BigInteger getY() {
      return this.Y;
   }

   public BigInteger getP() {
      return this.P;
   }

   public BigInteger getQ() {
      return this.Q;
   }

   public BigInteger getG() {
      return this.G;
   }
}
