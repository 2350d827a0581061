package com.lordara.asn1;

import java.io.OutputStream;

/**
 * <p>
 * Implements the Basic Encoding Rules for ASN1 encoding.
 * </p>
 *
 **/

public class BEREncoder extends BaseBEREncoder {
	/**
	 * Buffer for writing encodings and lengths to.
	 */
	protected EncBufTree encTree;

	/**
	 * Constructs a new BEREncoder.
	 * 
	 * @param sink The stream to write encodings to.
	 * 
	 **/
	public BEREncoder(OutputStream sink) {
		// All output passes through encTree; the encoder keeps no separate reference to the sink.
		encTree = new EncBufTree(sink);
	}

	public String toString() {
		return "BER";
	}

	/**
	 * Used to reset the encoder to use a new OuputStream.
	 * 
	 * @param newOut The new output stream to use.
	 * 
	 * @return The OuputStream that was replaced.
	 */
	public OutputStream setOutputStream(OutputStream newOut) {
		// The sink is held by encTree, so replacing it there redirects all later output.
		return encTree.setOutputStream(newOut);
	}

	/**
	 * @return The OuputStream being used.
	 */
	public OutputStream getOutputStream() {
		return encTree.getOutputStream();
	}

	/**
	 * Used to encode a generic constructed type.
	 * 
	 * @param tagValue The tag to encode.
	 * @param indefinite If the tag should be indefinite length.
	 * @return the index into the node stack of the encoded tag.
	 */
	protected int encodeGenericConstructed(int tagValue, boolean indefinite)
			throws ASN1Exception {
		int tr;
		tr = encodeTag(true, tagValue, false);
		// The tag is written before the constructed node is opened in encTree. The returned index
		// must later be passed to endOf to close this element.
		return encTree.addConstructedNode(tr, indefinite);
	}

	/**
	 * Encodes an tag indicating later data is explicitly tagged.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be explicitly [tagNumber]
	 * context-tagged.
	 * 
	 * @param tagNumber number for the explicit [ ].
	 * @return the index into the node stack of the encoded tag.
	 */

	public int encodeExplicit(int tagNumber) throws ASN1Exception {
		// Without the flag, explicit tags use definite length.
		return encodeGenericConstructed(tagNumber, false);
	}

	/**
	 * Encodes an tag indicating later data is explicitly tagged.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be explicitly [tagNumber]
	 * context-tagged.
	 * 
	 * @param tagNumber number for the explicit [ ].
	 * @param indefinite <code>true</code> to encode indefinite length.
	 * @return the index into the node stack of the encoded tag.
	 */

	public int encodeExplicit(int tagNumber, boolean indefinite)
			throws ASN1Exception {
		return encodeGenericConstructed(tagNumber, indefinite);
	}

	/**
	 * Encodes a tag indicating a sequence.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be part of the same sequence element.
	 * 
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSequence() throws ASN1Exception {
            // 16 is the universal tag number of SEQUENCE; 17 is that of SET.
            return encodeGenericConstructed(16, false);
	}

	/**
	 * Encodes a tag indicating a sequence.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be part of the same sequence element.
	 * 
	 * @param indefinite <code>true</code> to encode indefinite length.
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSequence(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(16, indefinite);
	}

	/**
	 * Encodes a tag indicating a set is being encoded.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be part of the same sequence element.
	 * 
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSet() throws ASN1Exception {
		return encodeGenericConstructed(17, false);
	}

	/**
	 * Encodes a tag indicating a set is being encoded.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is considered to be part of the same sequence element.
	 * 
	 * @param indefinite <code>true</code> to encode indefinite length.
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSet(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(17, indefinite);
	}

	/**
	 * Encodes a tag indicating a Sequence.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is treated as a SEQUENCE OF that many instances of that
	 * (or any) type.
	 * 
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSequenceOf() throws ASN1Exception {
		// SEQUENCE OF is encoded exactly like SEQUENCE, with the same tag 16 and a definite
		// length.
		return encodeGenericConstructed(16, false);
	}
		
	/**
	 * Encodes a tag indicating a sequence is being encoded.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is treated as a SEQUENCE OF that many instances of that
	 * (or any) type.
	 * 
	 * @param indefinite <code>true</code> to encode indefinite length.
	 * @return the index into the node stack of the encoded tag.
	 */
	public int encodeSequenceOf(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(16, indefinite);
	}

	/**
	 * Encodes a tag indicating a set is being encoded.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is treated as a SET OF that many instances of that (or
	 * any) type.
	 * 
	 * @return the index into the node stack of this encoded tag.
	 */
	public int encodeSetOf() throws ASN1Exception {
		// SET OF shares tag 17 with SET, so the two produce identical encodings.
		return encodeGenericConstructed(17, false);
	}

	/**
	 * Encodes a tag indicating a set is being encoded.
	 * 
	 * <p>
	 * All encoded data until <code>endOf(int)</code> is called with the index
	 * this method returns is treated as a SET OF that many instances of that (or
	 * any) type.
	 * 
	 * @param indefinite <code>true</code> to encode indefinite length.
	 * @return the index into the node stack of this encoded tag.
	 */
	public int encodeSetOf(boolean indefinite) throws ASN1Exception {
		return encodeGenericConstructed(17, indefinite);
	}

	/**
	 * Encodes a tag indicating that the next item(s) is a constructed string type.
	 * 
	 * <p>That is, a composite string that consists of edges of that
	 * type.  End the string with a call to <code>endOf(int)</code>.
	 * 
	 * @param type The type of string type to constuct.
	 * @return the index into the node stack of ths encoded tag.
	 */
	public int encodeConstructedString(int type) throws ASN1Exception {
		// Constructed strings are always opened with indefinite length, whatever the caller's
		// encoder settings.
		return encodeGenericConstructed(type, true);
	}

	/**
	 * Finish off something encoded.
	 * 
	 * @param token of that certain something to finish off.
	 */
	public void endOf(int token) throws ASN1Exception {
		// Closes the element whose index came from one of the encode methods above; every opened
		// element needs its own call.
		encTree.endOf(token);
	}

	/**
	 * Finishes up the encoding.
	 */
	public void finish() throws ASN1Exception {
		encTree.finish();
	}

	/**
	 * Writes an octet to the output stream being encoded to.
	 * 
	 * <p>Use care when using this method since it can put the
	 * ultimate output stream in an unrecoverable state.
	 * 
	 * @param x the octet to write.
	 */
	protected void putOctet(int x) throws ASN1Exception {
		// Octets go through encTree rather than straight to the sink.
		encTree.putOctet(x);
	}

	/**
	 * Writes an array of octets to the output stream being
	 * encoded to.
	 * 
	 * <p>Use care when using this method since it can put the
	 * ultimate output stream in an unrecoverable state.
	 * 
	 * @param x the buffer to get the octets from.
	 * @param ofs the offset to get the octets from. 
	 * @param len the number of octets to write.
	 */
	protected void putOctets(byte[] x, int ofs, int len) throws ASN1Exception {
		encTree.putOctets(x, ofs, len);
	}
}
