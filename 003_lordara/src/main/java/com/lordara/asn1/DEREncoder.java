package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is an implementation of ASN1Encoder interface as DER(Distinguished 
 * Encoding rule) rule. 
 * ASN1 rule consists of some rules like as PER, BER, CER 
 * and DER. And BER is a super set of all those rules. In the viewpoint of 
 * data encoding, DER is the most suitable for certificate generation.
 * The DER rule has three differencies from BER:
 * <ul>
 * <li> Booleans are encoded as octet <i>0xff</i> for true and octet <i>0x00</i> for false.
 * <li> DER encoding of BIT STRING, OCTET STRING and restricted character string types CER 
 * string form is never used.
 * <li> Constructor mode is only used for values of type SET, SET OF, SEQUENCE and SEQUENCE OF
 * and EXTERNAL.
 * </ul></p>
*/
public class DEREncoder extends BaseBEREncoder {
	///////////////////////////////////////////////////////////////////
	// Protected                                                     //
	protected EncBufTree encTree = new EncBufTree();

	/**
	 * It returns the `DER`.
	 * @return `DER`
	 */
	public String toString()
	{
		return "DER";
	}

        /**
          * This represents when an ASN1 DER encoding rule is started. It works like
          * <pre>
          *Thing ::= SEQUENCE {
          *    someOne    Type.One  // this sentence means that `someOne` starts at this point
          *    anotherOne Type.Another  // this sentence means that `anotherOne` starts at this point
         * }
</pre>
        */
	protected int encodeGenericConstructed(int tag) throws ASN1Exception
	{
		// The tag is resolved here, including any implicit override or expected-tag check, but it
		// is not written. It is handed to encTree together with the new constructed node.
		tag = encodeTag(true, tag, false);
		return encTree.addConstructedNode(tag, false);
	}

        /**
         * Just like BERDecoder, do explicit, write tag.
        */
	public int encodeExplicit(int tagno) throws ASN1Exception
	{
		// Opens a constructed node around the next value. It must be closed with endOf like any
		// other constructed node.
		return encodeGenericConstructed(tagno);
	}

        /**
         * Just like BERDecoder, do explicit, write tag. 
         * Same as `encodeExplicit(int)`; isOptional is ignored.
        */
	public int encodeExplicit(int tagno, boolean isOptional)
		throws ASN1Exception
	{
		return encodeGenericConstructed(tagno);
	}

        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this sequence. Encoding Method set enc is : <br>
         * SEQUENCE { enc1, enc2, ...}
        */
	public int encodeSequence() throws ASN1Exception
	{
		// 16 and 17 are the universal SEQUENCE and SET tag numbers; encodeTag adds the constructed
		// bit. SEQUENCE OF and SET OF use the same tags.
		return encodeGenericConstructed(16); // SEQUENCE
	}

        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this sequence. Encoding Method set 'enc' is : <br>
         * SEQUENCE { enc1, enc2, ...}
         * isOptional is ignored.
        */
	public int encodeSequence(boolean isOptional) throws ASN1Exception
	{
		return encodeGenericConstructed(16); // SEQUENCE
	}


        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this Set. Encoding Method set 'enc' is : <br>
         * SET { enc1, enc2, ...}.
        */
	public int encodeSet() throws ASN1Exception
	{
		return encodeGenericConstructed(17); // SET
	}

        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this set. Encoding Method set 'enc' is : <br>
         * SET { enc1, enc2, ...}
         * isOptional is ignored.
        */
	public int encodeSet(boolean isOptional) throws ASN1Exception
	{
		return encodeGenericConstructed(17); // SET
	}

        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this SequenceOf. Encoding Method set 'enc' is 
         * SEQUENCE OF { enc1, enc2, ...}
        */
	public int encodeSequenceOf() throws ASN1Exception
	{
		return encodeGenericConstructed(16); // SEQUENCE
	}

        /**
         * After calling this method, any sequential encoding request is handled
         * as a member of this SequenceOf. Encoding Method set 'enc' is 
         * SEQUENCE OF { enc1, enc2, ...}. 
        */
	public int encodeSequenceOf(boolean isOptional) 
		throws ASN1Exception
	{
		return encodeGenericConstructed(16); // SEQUENCE
	}

	/**
	 * After calling this method, any sequential encoding request is handled 
	 * as a member of this SetOf. Encoding Method set 'enc' is 
	 * SET OF { enc1, enc2, ...}
	 */
	public int encodeSetOf() throws ASN1Exception
	{
		return encodeGenericConstructed(17); // SET
	}

	/**
	 * After calling this method, any sequential encoding request is handled 
	 * as a member of this SetOf. Encoding Method set 'enc' is 
	 * SET OF { enc1, enc2, ...}
	 */
	public int encodeSetOf(boolean isOptional) throws ASN1Exception
	{
		return encodeGenericConstructed(17); // SET
	}

        /**
         * Constructed strings are not allowed in DER, so this always throws.
        */
	public int encodeConstructedString(int tag) throws ASN1Exception
	{
		// This always throws. The return exists only to satisfy the compiler.
		this.throwASN1Exception(
				"You can't use constructed string in DER encoding");
		return 0;
	}

        /**
         * This operation is called when a sequential encoding process is end. 
        */
	public void endOf(int chkTag) throws ASN1Exception
	{
		// Closes the innermost open constructed node. chkTag is passed on to the tree.
		encTree.endOf(chkTag);
	}

        /**
          * Finishes the encoding of the given buffers.
        */
	public void finish() throws ASN1Exception
	{
		encTree.finish();
	}

        /**
         * Resets the contents of the encoder.
        */
	public void reset()
	{
		encTree.reset();
	}

        /**
         * Returns a copy of the encoded value.
        */
	public byte[] toByteArray() throws ASN1Exception
	{
		// Only the first available() octets of the tree's buffer are returned, in a new array.
		byte[] v = encTree.toByteArray();
		int avail = encTree.available();
		byte []v2 = new byte[avail];

		System.arraycopy(v, 0, v2, 0, avail);

		return v2;
	}

        /**
         * Write value to given OutputStream and return the number of bytes written.
         */
	public int writeTo(OutputStream os) throws ASN1Exception, IOException
	{
		byte[] v = encTree.toByteArray();
		int avail = encTree.available();

		// Writes the same first available() octets and returns how many were written.
		os.write(v, 0, avail);

		return avail;
	}

        /**
         * Writes the specified byte.
         * Sets the specified byte at the end of output stream.
         * @param v A byte to write.
         */
	protected void putOctet(int v) throws ASN1Exception
	{
		// All octets go into encTree, so output is available only through toByteArray or writeTo.
		encTree.putOctet(v);
	}

        /**
         * Writes the specified bytes.
         */
	protected void putOctets(byte[] v, int s, int l) throws ASN1Exception
	{
		encTree.putOctets(v, s, l);
	}
}
