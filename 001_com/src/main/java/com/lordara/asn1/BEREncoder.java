package com.lordara.asn1;

import java.io.OutputStream;

/**
 * An implementation of the ASN1Encoder for Basic Encoding Rules.
 * 
 * This encoder also acts as Canonical Encoding Rules (CER) and Distinguished Encoding Rules(DER)
 * 
 */
public class BEREncoder extends BaseBEREncoder {

   /**
    * All output goes through encTree. Constructed nodes are opened there and closed through endOf
    * with the handle they return.
    */
   protected EncBufTree encTree;

   /**
    * Constructs a new BEREncoder using the specified OutputStream.
    *
    * @param out a java.io.OutputStream to use in this encoder.
    */
   public BEREncoder(OutputStream out) {
      encTree = new EncBufTree(out);
   }

   /* Abstract methods implements */

   /**
    * Returns the rule name.
    *
    * @return "BER"
    */
   public String toString() {
      return RULE_NAME;
   }

   /**
    * Sets the OutputStream to use instead of the previous one
    *
    * @param out	   The stream to change to
    * @return the current OutputStream of this encoder
    */
   public OutputStream setOutputStream(OutputStream out) {
      return encTree.setOutputStream(out);
   }

   public OutputStream getOutputStream() {
      return encTree.getOutputStream();
   }

   protected int encodeGenericConstructed(int tag, boolean indef)
      throws ASN1Exception {
      // The identifier from encodeTag is given to the tree. The handle the tree returns is what
      // callers pass to endOf(x).
      int t = encodeTag(true, tag, false);
      return encTree.addConstructedNode(t, indef);
   }

   public int encodeExplicit(int tag) throws ASN1Exception {
      return encodeGenericConstructed(tag, false);
   }

   public int encodeExplicit(int tag, boolean indef) throws ASN1Exception {
      return encodeGenericConstructed(tag, indef);
   }

   public int encodeSequence() throws ASN1Exception {
      // 0x10 is the universal SEQUENCE number and 0x11 is SET. The OF forms encode identically.
      return encodeGenericConstructed(0x10, false);
   }

   public int encodeSequence(boolean indef) throws ASN1Exception {
      return encodeGenericConstructed(0x10, indef);
   }

   public int encodeSet() throws ASN1Exception {
      return encodeGenericConstructed(0x11, false);
   }

   public int encodeSet(boolean indef) throws ASN1Exception {
      return encodeGenericConstructed(0x11, indef);
   }

   public int encodeSequenceOf() throws ASN1Exception {
      return encodeGenericConstructed(0x10, false);
   }

   public int encodeSequenceOf(boolean indef) throws ASN1Exception {
      return encodeGenericConstructed(0x10, indef);
   }

   public int encodeSetOf() throws ASN1Exception {
      return encodeGenericConstructed(0x11, false);
   }

   public int encodeSetOf(boolean indef) throws ASN1Exception {
      return encodeGenericConstructed(0x11, indef);
   }

   public int encodeConstructedString(int tag) throws ASN1Exception {
      // Constructed strings always use indefinite length.
      return encodeGenericConstructed(tag, true);
   }

   public void endOf(int x) throws ASN1Exception {
      encTree.endOf(x);
   }

   /**
    * Finishes the encoding process.
    */
   public void finish() throws ASN1Exception {
      encTree.finish();
   }

   /* OVERRIDED */

   protected void putOctet(int o) throws ASN1Exception {
      // Octets are written into the tree rather than straight to the stream.
      encTree.putOctet(o);
   }

   protected void putOctets(byte[] data, int offset, int len)
      throws ASN1Exception {
      encTree.putOctets(data, offset, len);
   }

   /**
    * The rule name of the ASN1Encoder
    */
   private static final String RULE_NAME = "BER";
}
