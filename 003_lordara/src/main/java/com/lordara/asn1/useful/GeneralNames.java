package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to contain a collection of <tt>GeneralName</tt> objects.
 *
 * @see GeneralName
 * @see GeneralNameInterface
 * @see AnotherName
 * @see RFC822Name
 * @see DNSName
 * @see X400Address
 * @see EDIPartyName
 * @see URIName
 * @see IPAddressName
 * @see OIDName
 */
public class GeneralNames implements ASN1Type {
    private Vector names;

    /**
     * Constructor for GeneralNames.  Start with an empty vector.
     */
    public GeneralNames() {
        this.names = new Vector();
    }

    /**
     * Get the number of <tt>GeneralName</tt>s in this collection.
     *
     * @return The number of <tt>GeneralName</tt>s in this collection.
     */
    public int size() {
        return this.names.size();
    }

    /**
     * Get an Enumeration for the GeneralName objects found in this class.
     *
     * @return <tt>Enumeration</tt> containing <tt>GeneralName</tt>s.
     */
    public Enumeration elements() {
        return this.names.elements();
    }

    /**
     * Get a specific <tt>GeneralName</tt> from this collection.
     *
     * @param index The index of <tt>GeneralName</tt> object to retrieve.
     * @return GeneralName object located at given index, or <b>null</b>
     *      if the index is out of range.
     */
    public GeneralName elementAt(int index) {
        if (index >= 0 && index < names.size()) {
            return (GeneralName) names.elementAt(index);
        } else {
            return null;
        }
    }

    /**
     * Removes all <tt>GeneralName</tt>s.
     */
    public void clear() {
        this.names.removeAllElements();
    }

    /**
     * Add a <tt>GeneralName</tt> to this collection of
     * <tt>GeneralName</tt>s.  A name already in the collection is
     * not added again.
     *
     * @param name <tt>GeneralName</tt> to add to list.
     */
    public void add(GeneralName name) {
        if (names.contains(name) == false) {
            this.names.addElement(name);
        }
    }

    /**
     * Check if this collection of <tt>GeneralName</tt>s contains a
     * given <tt>GeneralName</tt>.
     *
     * @param name <tt>GeneralName</tt> object to search for.
     * @return True if this collection contains the given
     *      <tt>GeneralName</tt>.
     */
    public boolean contains(GeneralName name) {
        return this.names.contains(name);
    }

    /**
     * Check if this collection of <tt>GeneralName</tt>s contains a
     * given <tt>GeneralNameInterface</tt>.
     *
     * @param name <tt>GeneralNameInterface</tt> object to search for.
     * @return True if this collection contains the given
     *      <tt>GeneralNameInterface</tt>.
     */
    public boolean contains(GeneralNameInterface name) {
        return this.names.contains(new GeneralName(name));
    }

    public void decode(ASN1Decoder d) throws ASN1Exception {
        GeneralName n;

        names.removeAllElements();
        int seq = d.decodeSequenceOf();
        while (!d.endOf(seq)) {
            n = new GeneralName();
            n.decode(d);
            this.names.addElement(n);
        }
        d.endOf(seq);
    }

    public void encode(ASN1Encoder e) throws ASN1Exception {
        GeneralName n;
        if (this.names.size() == 0) return;

        int seq = e.encodeSequenceOf();
        for (int i = 0; i < this.names.size(); i++) {
            n = (GeneralName) this.names.elementAt(i);
            n.encode(e);
        }
        e.endOf(seq);
    }

    /**
     * Append the <tt>String</tt> representation for this
     * <tt>GeneralNames</tt> object to the given <tt>StringBuffer</tt>,
     * one name per line.
     *
     * @param b StringBuffer to append this <tt>GeneralNames</tt> to.
     * @param indent Number of stops to indent text.
     * @param newline second flag passed to each name's <tt>toString</tt>
     */
    public void toString(StringBuffer b, int indent, boolean newline) {
        GeneralName n;

        for (int i = 0; i < this.names.size(); i++) {
            n = (GeneralName) this.names.elementAt(i);
            StringUtil.indent(b, indent);
            b.append(n.toString(false, newline));
            b.append('\n');
        }
    }

    /**
     * Append the <tt>String</tt> representation for this
     * <tt>GeneralNames</tt> object to the given <tt>StringBuffer</tt>.
     *
     * @param b StringBuffer to append this <tt>GeneralNames</tt> to.
     * @param indent Number of stops to indent text.
     */
    public void toString(StringBuffer b, int indent) {
        toString(b, indent, false);
    }

    /**
     * Get the <tt>String</tt> representation for this
     * <tt>GeneralNames</tt> object.
     *
     * @param indent Number of stops to indent text.
     * @return <tt>String</tt> representing this <tt>GeneralNames</tt>
     *      objects value.
     */
    public String toString(int indent) {
        StringBuffer b = new StringBuffer(this.names.size() * 40);

        toString(b, indent);
        return new String(b);
    }

    public String toString() {
        return toString(0);
    }
}
