package com.lordara.provider.crypto.spec;

import java.math.BigInteger;
import java.security.spec.KeySpec;

/**
 * KCDSA private key: the private value X, the public value Y and the domain
 * parameters P, Q, G.
 */
public class KCDSAPrivateKeySpec implements KeySpec {
   private BigInteger X;
   private BigInteger Y;
   private BigInteger P;
   private BigInteger Q;
   private BigInteger G;

   public KCDSAPrivateKeySpec(BigInteger x, BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
      this.X = x;
      this.Y = y;
      this.P = p;
      this.Q = q;
      this.G = g;
   }

   public BigInteger getX() {
      return this.X;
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
