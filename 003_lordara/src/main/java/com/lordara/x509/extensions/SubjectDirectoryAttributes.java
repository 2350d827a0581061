package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Attribute;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The Subject Directory Attributes extension allows conveyance
 * of identification attributes of the subject.<br>
 * The following is the ASN.1 of the SubjectDirectoryAttributes extension.
 * <pre>
 *  id-ce-subjectDirectoryAttributes OBJECT IDENTIFIER ::= {id-ce 9 }
 *
 *  SubjectDirectoryAttributes ::= SEQUENCE OF Attribute
 *
 *  AttributeType ::= OBJECT IDENTIFIER
 *
 *  AttributeValue ::= ANY DEFINED BY AttributeType
 *
 *  Attribute ::= SEQUENCE { type  AttributeType,
 *                           values SET OF AttributeValue }
 * </pre>
 *
 * @see      Extension
 * @see      Attribute
 *
 */
public class SubjectDirectoryAttributes extends Extension {
    public static final String OID = "2.5.29.9";

    /**
     * the Vector of each attributes of this SubjectDirectoryAttributes
     * extension.
     */
    private Vector attributes;

    /**
     * Creates an empty <code>SubjectDirectoryAttributes</code> object.
     *
     */
    public SubjectDirectoryAttributes() {
        setExtensionID(OID);
        setCritical(false);
        attributes = new Vector();
    }

    /**
     * Creates an <code>SubjectDirectoryAttributes</code> object with the given
     * DER encoded data.
     *
     * @param derData the data to store.
     * @exception ASN1Exception if the data is in an invalid format.
     *
     */
    public SubjectDirectoryAttributes(byte[] derData) throws ASN1Exception {
        this();
        // derData is cloned before decoding, so later changes to the caller's array cannot alter
        // extVal.
        extVal = (byte[])derData.clone();
        decodeExtValue0();
    }

    /**
     * Adds a <code>Attribute</code> object to this extension.
     *
     * @param attribute the <code>Attribute</code> object to add
     *
     */
    public void add(Attribute attribute) {
        // An attribute equal to one already present is ignored, and modified is not set for it.
        if(!attributes.contains(attribute)) {
            modified = true;
            attributes.add(attribute);
        }
    }

    /**
     * Returns the number of <code>Attribute</code> objects
     * in this extension.
     *
     * @return the number of <code>Attribute</code> objects
     *
     */
    public int size() {
        return attributes.size();
    }

    /**
     * Returns an enumerator over the <code>Attribute</code> objects
     * in this extension.
     *
     * @return the enumerator of the <code>Attribute</code> objects
     *         of this extension.
     *
     */
    public Enumeration elements() {
        return attributes.elements();
    }

    /**
     * Returns the <code>Attribute</code> object at the given index(0-based).
     *
     * @param index the index of the <code>Attribute</code> object to return
     * @return the <code>Attribute</code> object at the specified index in this
     *         extension. <code>null</code> if <code>index</code> is out of
     *         bounds.
     *
     */
    public Attribute elementAt(int index) {
        // An out-of-range or negative index returns null instead of throwing.
        if(index >= 0 && index<attributes.size()) {
            return (Attribute)attributes.elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * Removes all of the <code>Attribute</code> objects in this extension.
     *
     */
    public void clear() {
        modified = true;
        attributes.removeAllElements();
    }

    /**
     * Checks whether the specified <code>Attribute</code> object
     * is contained within this extension.
     *
     * @param attribute the <code>Attribute</code> to check
     * @return <code>true</code> if this extension contains
     *         the specified <code>attribute</code>
     *
     */
    public boolean contains(Attribute attribute) {
        return attributes.contains(attribute);
    }

    protected void encodeExtValue() throws ASN1Exception {
        Attribute attribute;
        DEREncoder enc = new DEREncoder();
        int sqof = enc.encodeSequenceOf();

        // Attributes are written in the order they were added.
        for(int i=0; i<attributes.size(); i++) {
            attribute = (Attribute)attributes.elementAt(i);
            attribute.encode(enc);
        }

        enc.endOf(sqof);

        extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception {
        // The list is cleared first, so decoding replaces the contents rather than appending to
        // them.
        attributes.removeAllElements();
        Attribute attribute;
        DERDecoder dec = new DERDecoder(extVal);
        int sqof = dec.decodeSequenceOf();

        // Attributes are read until the SEQUENCE OF ends. Duplicates in the encoding are kept,
        // unlike in add.
        while(dec.endOf(sqof) == false) {
            attribute = new Attribute();
            attribute.decode(dec);
            attributes.addElement(attribute);
        }
    }

    /**
     * With no attributes, the extension is treated as omitted, and toString prints <empty>.
     */
    protected boolean shouldOmitted() {
        if(attributes.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void toString(StringBuffer buf, int level) {
        indent(buf, level);
        buf.append("X509v3 Subject Directory Attributes:");
        if(critical) {
            buf.append(" critical");
        }
        buf.append('\n');

        if(shouldOmitted()) {
            indent(buf, level+1);
            buf.append("<empty>\n");

            return;
        }

        Attribute attribute;
        for(int i=0; i<attributes.size(); i++) {
            attribute = (Attribute)attributes.elementAt(i);
            indent(buf, level+1);
            buf.append("Attribute:\n");
            attribute.toString(buf, level+2);
        }
    }
}
