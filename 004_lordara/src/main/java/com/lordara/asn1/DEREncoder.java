/*
 * Encodes ASN.1 values under DER by sending every octet the BaseBEREncoder methods produce into an
 * EncBufTree. Each constructed type opens a definite-length node and returns its nesting depth.
 * Passing that depth to endOf closes the node once its length is known, so its header and contents
 * can be written. toByteArray and writeTo expose the bytes gathered in the tree's in-memory
 * stream.
 */
package com.lordara.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 Distinguished Encoding Rules (DER) encoder.
 *
 * <p>
 * Indefinite length is not supported: the indefinite flags of
 * encodeExplicit() and encodeSequence() etc. are ignored, and
 * encodeConstructedString() throws an ASN1Exception.
 */
public class DEREncoder extends BaseBEREncoder {
	protected EncBufTree encTree;
	private static final String RULE_NAME = "DER";

	/**
	 * The no-argument tree writes into its own ASN1ByteArrayOutputStream, which toByteArray and
	 * writeTo later read and finish closes.
	 */
	public DEREncoder() {
		this.encTree = new EncBufTree();
	}

    ////////////////////////
    // constructed
    ////////////////////////

	public int encodeConstructedString(int tagNum) throws ASN1Exception {
        throwASN1Exception("You can't use constructed string with DER encoding");
        return 0;
	}
	//========================= ASN1Encoder functions ===========================
	public int encodeExplicit(int tagNum) throws ASN1Exception {
		return encodeGenericConstructed(tagNum);
	}

	/**
	 * The indef flag is ignored, so every constructed node is opened with definite length.
	 */
	public int encodeExplicit(int tagNum, boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(tagNum);
	}

	protected int encodeGenericConstructed(int tagNum) throws ASN1Exception {

		// implicit tagging
		int tmpTagNum;
		// A pending implicit tag from nextIsImplicit replaces the given tag number and is consumed
		// here, so it applies to this one node only; the constructed bit is added either way.
		if (specialTag) {
			tmpTagNum = this.implicitTag;
			specialTag = false;
		} else {
			tmpTagNum = tagNum;
		}

		int ret = encTree.addConstructedNode(tmpTagNum | 0x20, false);    // '0x20' means constructed.

		return ret;
	}

	public int encodeSequence() throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	public int encodeSequence(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	public int encodeSequenceOf() throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	public int encodeSequenceOf(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(16);
	}

	public int encodeSet() throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	public int encodeSet(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	public int encodeSetOf() throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	public int encodeSetOf(boolean indef) throws ASN1Exception {
		return encodeGenericConstructed(17);
	}

	/**
	 * tagNum must be the depth returned by the matching encode call; any other value leaves the
	 * tree unchanged.
	 */
	public void endOf(int tagNum) throws ASN1Exception {
		encTree.endOf(tagNum);
	}

	public void finish() throws ASN1Exception {
		encTree.finish();
	}

	protected void putOctet(int octet) throws ASN1Exception {
		encTree.putOctet(octet);
	}

	protected void putOctets(byte[] octets, int offset, int length) throws ASN1Exception {
		encTree.putOctets(octets, offset, length);
	}

	public byte[] toByteArray() throws ASN1Exception {
        byte[] tmpArray = encTree.toByteArray();
        // encTree.toByteArray() has already flushed pending top-level octets, and available()
        // gives how many bytes of that buffer are valid, so only those are copied.
        int validByte = encTree.available();
        // allocate and copy
        byte[] retBytes = new byte[validByte];
        System.arraycopy(tmpArray, 0, retBytes, 0, validByte);
	   return retBytes;
	}

	public String toString() {
		return DEREncoder.RULE_NAME;
	}

	public int writeTo(OutputStream out) throws ASN1Exception, IOException {
        byte[] validEncoded = encTree.toByteArray();
        int validByte = encTree.available();
        out.write(validEncoded, 0, validByte);
        return validByte;
	}
}
