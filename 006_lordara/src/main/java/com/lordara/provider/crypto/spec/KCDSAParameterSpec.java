/*
 * Holds KCDSA domain parameters P, Q and G, plus optional J, seed, count and hash name, and
 * returns each one exactly as stored through its getter. Nothing is copied or validated, so the
 * seed array is shared with whoever passed it in.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.provider.crypto.interfaces.KCDSAParams;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterSpec implements AlgorithmParameterSpec, KCDSAParams, Serializable {
   BigInteger P;
   BigInteger Q;
   BigInteger G;
   BigInteger J;
   byte[] seed;
   int count;
   String hashName = null;

   /**
    * This constructor leaves J and seed null, count zero and hashName null, whereas the other two
    * constructors default hashName to "SHA256".
    */
   public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g) {
      this.P = p;
      this.Q = q;
      this.G = g;
   }

   public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g, BigInteger j, byte[] seed, int count) {
      this.P = p;
      this.Q = q;
      this.G = g;
      this.J = j;
      this.seed = seed;
      this.count = count;
	  this.hashName = "SHA256";
   }

   public KCDSAParameterSpec(BigInteger p, BigInteger q, BigInteger g, BigInteger j, byte[] seed, int count,String digestName) {
	   this.P = p;
	   this.Q = q;
	   this.G = g;
	   this.J = j;
	   this.seed = seed;
	   this.count = count;
	   // A null digestName falls back to "SHA256", matching the six-argument constructor.
	   if(digestName != null){
		   this.hashName = digestName;
		}else{
		   this.hashName = "SHA256";
		}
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

   public BigInteger getJ() {
      return this.J;
   }

   public byte[] getSeed() {
      return this.seed;
   }

   public int getCount() {
      return this.count;
   }

   public String getHashName() {
	   return this.hashName;
   }
}
