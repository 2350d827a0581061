/*
 * Writes BER by routing every octet through an EncBufTree. Constructed values become nodes in that
 * tree: they are opened with the constructed bit 0x20 and closed by passing the returned value to
 * endOf, and finish is delegated to the tree. SEQUENCE and SET use tag numbers 16 and 17, which
 * become 0x30 and 0x31. Constructed strings are always opened with indefinite length; the other
 * constructed forms use definite length unless the caller passes true.
 */
package com.lordara.asn1;

import java.io.OutputStream;

/**
 * Encoder for BER.
 * 
 * @see com.lordara.asn1.BaseBEREncoder
 */
public class BEREncoder extends BaseBEREncoder {
    private static final String RULE_NAME = "BER";

    protected EncBufTree encTree;

    public BEREncoder(OutputStream os) {
        encTree = new EncBufTree(os);
    }

    public int encodeConstructedString(int tag) throws ASN1Exception {
        return encodeGenericConstructed(tag, true);
    }

    public int encodeExplicit(int tagNumber) throws ASN1Exception {
        return encodeGenericConstructed(tagNumber, false);
    }

    public int encodeExplicit(int tag, boolean indef) throws ASN1Exception {
        return encodeGenericConstructed(tag, indef);
    }

    /**
     * When the inherited specialTag flag is set, the stored implicitTag replaces tagNumber for
     * this one node and the flag is cleared. 0x20 is then added, so 16 becomes 0x30.
     */
    protected int encodeGenericConstructed(int tagNumber, boolean indef) throws ASN1Exception {
        int t;

        if (specialTag) {
            t = implicitTag;
            specialTag = false;
        } else {
            t = tagNumber;
        }

        return encTree.addConstructedNode(t | 0x20, indef);
    }

    public int encodeSequence() throws ASN1Exception {
        return encodeGenericConstructed(16, false);
    }

    public int encodeSequence(boolean indef) throws ASN1Exception {
        return encodeGenericConstructed(16, indef);
    }

    public int encodeSequenceOf() throws ASN1Exception {
        return encodeGenericConstructed(16, false);
    }

    public int encodeSequenceOf(boolean indef) throws ASN1Exception {
        return encodeGenericConstructed(16, indef);
    }

    public int encodeSet() throws ASN1Exception {
        return encodeGenericConstructed(17, false);
    }

    public int encodeSet(boolean indef) throws ASN1Exception {
        return encodeGenericConstructed(17, indef);
    }

    public int encodeSetOf() throws ASN1Exception {
        return encodeGenericConstructed(17, false);
    }

    public int encodeSetOf(boolean indef) throws ASN1Exception {
        return encodeGenericConstructed(17, indef);
    }

    public void endOf(int stack) throws ASN1Exception {
        encTree.endOf(stack);
    }

    public void finish() throws ASN1Exception {
        encTree.finish();
    }

    public OutputStream getOutputStream() {
        OutputStream ret;

        ret = encTree.getOutputStream();
        return ret;
    }

    protected void putOctet(int o) throws ASN1Exception {
        encTree.putOctet(o);
    }

    protected void putOctets(byte[] arr, int start, int len) throws ASN1Exception {
        encTree.putOctets(arr, start, len);
    }

    /**
     * Swaps the tree's output stream and returns whatever the tree returns.
     */
    public OutputStream setOutputStream(OutputStream os) {
        OutputStream ret;

        ret = encTree.setOutputStream(os);

        return ret;
    }

    public String toString() {
        return RULE_NAME;
    }
}
