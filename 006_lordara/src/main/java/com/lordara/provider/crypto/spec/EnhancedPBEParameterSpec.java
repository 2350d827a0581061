/*
 * Carries a PBE salt and iteration count that can be read from, or written to, DER as a SEQUENCE
 * of an OCTET STRING salt followed by an INTEGER count. The fields here shadow the parent's ones:
 * the parent receives null and zero, and this class's getters return its own values.
 */
package com.lordara.provider.crypto.spec;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.cryptox.spec.PBEParameterSpec;

import java.security.InvalidParameterException;

public class EnhancedPBEParameterSpec extends PBEParameterSpec implements ASN1Type {
   protected byte[] salt;
   protected int iterationCount;

   public EnhancedPBEParameterSpec(byte[] data) throws InvalidParameterException {
      // The superclass gets placeholder values; the real salt and count are set afterwards by
      // decode or by the other constructor.
      super((byte[])null, 0);

      try {
         DERDecoder dec = new DERDecoder(data);
         // Any ASN.1 decoding error is reported as InvalidParameterException.
         this.decode(dec);
      } catch (ASN1Exception e) {
         throw new InvalidParameterException("Invalid PBE parameter");
      }
   }

   public EnhancedPBEParameterSpec(byte[] s, int it) {
      super((byte[])null, 0);

      // The salt is cloned on the way in and out, so callers cannot change the stored array; a
      // null salt throws NullPointerException here.
      this.salt = (byte[])s.clone();
      this.iterationCount = it;
   }

   public byte[] getSalt() {
      return (byte[])this.salt.clone();
   }

   public int getIterationCount() {
      return this.iterationCount;
   }

   /**
    * Fields must be read in the same order encode writes them, and endOf checks that the sequence
    * is fully consumed.
    */
   public void decode(ASN1Decoder dec) throws ASN1Exception {
      int id = dec.decodeSequence();
      this.salt = dec.decodeOctetString();
      this.iterationCount = dec.decodeIntegerAsInt();
      dec.endOf(id);
   }

   public void encode(ASN1Encoder enc) throws ASN1Exception {
      int id = enc.encodeSequence();
      enc.encodeOctetString(this.salt);
      enc.encodeInteger(this.iterationCount);
      enc.endOf(id);
   }

   public byte[] getEncoded() {
      DEREncoder enc = null;
      byte[] ret = null;

      try {
         enc = new DEREncoder();
         this.encode(enc);
         ret = enc.toByteArray();
      } catch (ASN1Exception e) {
         // An encoding failure yields null instead of an exception, so callers must check the
         // result.
         ret = null;
      }

      return ret;
   }
}
