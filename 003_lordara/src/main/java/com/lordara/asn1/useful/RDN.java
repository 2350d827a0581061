/*
 * Represents one relative distinguished name as a set of attribute-value assertions, kept in two
 * vectors that share the same AVA objects: one in the order they were added or decoded, and one in
 * canonical order by encoding. The plain and RFC string forms and get() follow the original order,
 * while the canonical string, hashCode and equals follow the sorted order. After decode(),
 * encoding writes the received order; otherwise it writes the canonical order, sorting on demand
 * when the sorted flag is false. The canonical string is cached, and every mutator marks it stale.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.Vector;

public class RDN implements ASN1Type, Cloneable {
    /**
     * AVAs in insertion or decoded order; used by toString, the RFC 2253 and RFC 1779 forms and
     * get().
     */
    private Vector avas;
    /**
     * The same AVA objects as avas, arranged by compare() on their encodings whenever sorted is
     * true.
     */
    private Vector sortedAvas;
    /**
     * True only when sortedAvas is known to be in canonical order; decode() and set() clear it
     * because they append without ordering.
     */
    private boolean sorted;
    /**
     * Set by decode() so that encode() writes the SET OF in the order it was received instead of
     * reordering it.
     */
    private boolean decoded = false;
    /**
     * canonicalCache holds the last toRFC2253CanonicalString() result, and canonicalStale forces
     * it to be rebuilt after any change.
     */
    private boolean canonicalStale = true;
    private String canonicalCache = null;

    public RDN() {
        this.avas = new Vector(3);
        this.sortedAvas = new Vector(3);
        this.sorted = true;
    }

    public RDN(String type, String value) {
        this();

        AVA ava = new AVA(type, value);
        this.avas.addElement(ava);
        this.sortedAvas.addElement(ava);
        this.sorted = true;
    }

    public RDN(String rdnString) throws IllegalArgumentException {
        this();
        set(rdnString);
    }

    public void setEncodingRule(String encRule) {
        for (int i = 0; i < this.avas.size(); i++) {
            AVA ava = (AVA) this.avas.elementAt(i);
            ava.setEncodingRule(encRule);
        }

        // Only the cached string is invalidated; the sorted flag is left as it is.
        canonicalStale = true;
    }

    public void clear() {
        this.avas.removeAllElements();
        this.sortedAvas.removeAllElements();
        this.sorted = true;
        // Dropping decoded means a later encode() uses canonical order again.
        this.decoded = false;
        canonicalStale = true;
    }

    public boolean isNull() {
        if (this.avas.size() == 0) {
            return true;
        }

        return false;
    }

    public Enumeration elements() {
        return this.avas.elements();
    }

    public AVA elementAt(int i) {
        if ((i < 0) || (i >= this.avas.size()))
            return null;

        return (AVA) avas.elementAt(i);
    }

    public int size() {
        return this.avas.size();
    }

    public Object clone() {
        RDN rdn2 = new RDN();

        // Each AVA is cloned, so the copy shares no AVA objects with this RDN.
        for (int i = 0; i < this.avas.size(); i++) {
            AVA tmp = (AVA) avas.elementAt(i);
            rdn2.avas.addElement((AVA) tmp.clone());
        }

        // Each sorted entry is looked up by identity in avas, and the clone at that index is
        // reused, so the copy's two vectors again share objects; an entry not found there is
        // cloned on its own.
        for (int i = 0; i < this.sortedAvas.size(); i++) {
            AVA tmp = (AVA) sortedAvas.elementAt(i);
            int k = 0;
            while ((k < this.avas.size()) && (this.avas.elementAt(k) != tmp)) {
                k++;
            }
            rdn2.sortedAvas.addElement((k < this.avas.size())
                ? rdn2.avas.elementAt(k) : (AVA) tmp.clone());
        }

        rdn2.sorted = this.sorted;
        rdn2.decoded = this.decoded;
        rdn2.canonicalStale = this.canonicalStale;
        rdn2.canonicalCache = (this.canonicalCache != null)
            ? new String(this.canonicalCache) : null;

        return rdn2;
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception {
        // Both vectors are emptied first, so decoding replaces any earlier content instead of
        // appending to it.
        this.avas.removeAllElements();
        this.sortedAvas.removeAllElements();

        int eos = decoder.decodeSetOf();

        while (!decoder.endOf(eos)) {
            AVA ava = new AVA();
            ava.decode(decoder);
            this.avas.addElement(ava);
            this.sortedAvas.addElement(ava);
        }

        // The received order is not assumed canonical; sorting waits for the first
        // canonical-string request.
        this.sorted = false;
        this.decoded = true;
        canonicalStale = true;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception {
        Vector encodingAvas;

        if (this.decoded) { // use the original order, if decoded
            encodingAvas = this.avas;
        } else {
            encodingAvas = this.sortedAvas;

            if (!this.sorted) { // sorts AVAs canonically
                // sortCanonical() reorders sortedAvas in place, and encodingAvas refers to that
                // same vector, so the loop below sees the sorted order.
                sortCanonical();
            }
        }

        int eos = encoder.encodeSetOf();

        for (int i = 0; i < encodingAvas.size(); i++) {
            AVA ava = (AVA) encodingAvas.elementAt(i);
            encoder.encodeAny(ava.getEncoded());
        }

        encoder.endOf(eos);
    }

    public void add(AVA ava) throws IllegalArgumentException {
        // The first AVA goes straight into sortedAvas without encoding or a duplicate check.
        if (this.avas.size() == 0) {
            this.sortedAvas.add(ava);
        } else {
            // add AVAs in a canonically sorted order
            if (this.sorted) {
                try {
                    byte[] eavaData = ava.getEncoded();

                    // Walks from the largest sorted AVA downward and inserts after the first one
                    // that compares smaller, rejecting equal encodings. Example with existing
                    // encoding lengths 3 and 5 and a new length 4: at i=1, 4<5 so the loop
                    // continues; at i=0, 4>3 so the AVA is inserted at 1, giving 3,4,5.
                    for (int i = this.sortedAvas.size() - 1; i >= 0; i--) {
                        AVA tmpAva = (AVA) this.sortedAvas.elementAt(i);
                        byte[] tavaData = tmpAva.getEncoded();

                        int ret = compare(eavaData, tavaData);

                        if (ret < 0) {
                            if (i == 0) { // smaller than every sorted AVA
                                this.sortedAvas.insertElementAt(ava, 0);
                            }
                            continue;
                        } else if (ret > 0) {
                            this.sortedAvas.insertElementAt(ava, i + 1);
                        } else {
                            throw new IllegalArgumentException(ava.toString()
                                    + " arleady exists " + "in this RDN");
                        }

                        break;
                    }
                } catch (ASN1Exception e) {
                    throw new IllegalArgumentException(
                            "Failed to encode : " + ava.toString());
                }
            } else {
                // When unsorted, the AVA is appended with no ordering or duplicate check;
                // sortCanonical() orders it later.
                this.sortedAvas.add(ava); // no sorting atm
            }
        }

        // avas is updated only after sortedAvas succeeded, so the two vectors always hold the same
        // AVAs.
        this.avas.add(ava);
        canonicalStale = true;
    }

    public void add(String avaString) throws IllegalArgumentException {
        add(new AVA(avaString));
    }

    public String toRFC2253String() {
        StringBuffer buf = new StringBuffer(64);

        for (int i = 0; i < this.avas.size(); i++) {
            AVA ava = (AVA) this.avas.elementAt(i);

            if (i == 0) {
                buf.append(ava.toRFC2253String());
            } else {
                buf.append('+');
                buf.append(ava.toRFC2253String());
            }
        }

        return new String(buf);
    }

    public String toRFC2253CanonicalString() {
        // Rebuilds only when marked stale or never built; otherwise the cached string is returned.
        if (canonicalStale || (canonicalCache == null)) {
            if (!this.sorted) {
                // If an encoding fails, sortCanonical() throws before moving anything, so the
                // string uses the current order and sorted stays false, and sorting is retried on
                // the next call.
                try {
                    sortCanonical();
                } catch (ASN1Exception e) { // ignore it.
                }
            }

            StringBuffer buf = new StringBuffer(64);

            // Sorted order makes two RDNs holding the same AVAs in different orders yield the same
            // string.
            for (int i = 0; i < this.sortedAvas.size(); i++) {
                AVA ava = (AVA) this.sortedAvas.elementAt(i);

                if (i == 0) {
                    buf.append(ava.toRFC2253CanonicalString());
                } else {
                    buf.append('+');
                    buf.append(ava.toRFC2253CanonicalString());
                }
            }

            canonicalCache = new String(buf);
            canonicalStale = false;
        }

        return canonicalCache;
    }

    public String toRFC1779String() {
        StringBuffer buf = new StringBuffer(64);

        for (int i = 0; i < this.avas.size(); i++) {
            AVA ava = (AVA) this.avas.elementAt(i);

            if (i == 0) {
                buf.append(ava.toRFC1779String());
            } else {
                buf.append('+');
                buf.append(ava.toRFC1779String());
            }
        }

        return new String(buf);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer(64);

        for (int i = 0; i < this.avas.size(); i++) {
            AVA ava = (AVA) this.avas.elementAt(i);

            if (i == 0) {
                buf.append(ava.toString());
            } else {
                buf.append('+');
                buf.append(ava.toString());
            }
        }

        return new String(buf);
    }

    ////////////////////////////////////////////////////////////
    // Methods to deal with obj ids. The object-id can be
    // specified either directly with dotted format or using
    // name (eg. "CN");
    ///////////////////////////////////////////////////////////
    /**
     * @param type - attribute type in name or dotted string notation
     *
     * @return The value associated with this AttributeType
     * Returns NULL if no AVAs with the given AttributeType exist
     */
    public String get(String type) {
        String oid_str = type;
        String result = null;

        // if not a dotted-string
        if (!ASN1OID.isOID(type)) {
            // Names are resolved to dotted OIDs because AVA types are compared as OID strings
            // below; an unknown name gives null.
            oid_str = OIDDictionary.getOIDbyName(type);
        }

        if (oid_str == null) {
            return null;
        }

        // Only the first matching AVA in avas order is returned, even if several share the type.
        for (int i = 0; i < this.avas.size(); i++) {
            AVA ava = (AVA) this.avas.elementAt(i);

            if (oid_str.equals(ava.getType())) {
                result = ava.getValue();
                break;
            }
        }

        return result;
    }

    /**
     * Set the AVAs from an RDN string; AVAs are separated by '+'
     * outside of quotes, each in the form
     *    ( AttributeType=Value )
     *  AttributeType is either
     *    Name of an attribute like CN and givenName.
     *  or Object-id in dotted format
     */
    public void set(String rdnString) throws IllegalArgumentException {
        this.clear();
        // With sorted off, add() appends each parsed AVA without ordering or duplicate checks.
        this.sorted = false;

        int beg = 0;
        boolean inQuote = false;

        for (int i = 0; i < rdnString.length(); i++) {
            // A backslash skips the next character, so an escaped '+' or '"' neither splits nor
            // toggles quoting. Example: "CN=a\+b+O=x" splits into "CN=a\+b" and "O=x".
            if (rdnString.charAt(i) == '\\') {
                i++;
            } else if (rdnString.charAt(i) == '"') {
                inQuote = !inQuote;
            } else if ((rdnString.charAt(i) == '+') && !inQuote) {
                String avaToken = rdnString.substring(beg, i).trim();

                // A leading '+' or two in a row, as in "CN=a++O=b", produces an empty token, which
                // is rejected.
                if (avaToken.length() == 0) {
                    throw new IllegalArgumentException("empty AVA in RDN \""
                            + rdnString + "\"");
                }

                add(new AVA(avaToken));
                beg = i + 1;
            }
        }

        // A trailing '+' leaves beg at the end of the string, so no final token is made and no
        // error is raised; trailing spaces after it give an empty token, which is rejected.
        if (beg < rdnString.length()) {
            String avaToken = rdnString.substring(beg).trim();

            if (avaToken.length() == 0) {
                throw new IllegalArgumentException("empty AVA in RDN \""
                        + rdnString + "\"");
            }

            add(new AVA(avaToken));
        }

        canonicalStale = true;
    }

    public int hashCode() {
        // The hash comes from the canonical string, so it agrees with equals(), which compares
        // that same string.
        String canonical = toRFC2253CanonicalString();

        return canonical.hashCode();
    }

    public boolean equals(Object in) {
        if (in instanceof RDN) {
            return equals((RDN) in);
        } else {
            return false;
        }
    }

    public boolean equals(RDN rdn) {
        if (rdn == null) {
            return false;
        }

        if (rdn == this) {
            return true;
        }

        // A differing AVA count returns false before either canonical string is built.
        if (this.avas.size() != rdn.size()) {
            return false;
        }

        String my_canonical = toRFC2253CanonicalString();
        String other_canonical = rdn.toRFC2253CanonicalString();

        return my_canonical.equals(other_canonical);
    }

    private void sortCanonical() throws ASN1Exception {
        if (this.sortedAvas.size() <= 1) {
            this.sorted = true;

            return;
        }

        // Encodings are computed once and swapped in step with sortedAvas; a failure throws before
        // any element moves.
        byte[][] schemes = new byte[this.sortedAvas.size()][];

        for (int i = 0; i < this.sortedAvas.size(); i++) {
            AVA ava = (AVA) this.sortedAvas.elementAt(i);
            schemes[i] = ava.getEncoded();
        }

        // Exchange sort: after pass i, position i holds the smallest remaining encoding.
        for (int i = 0; i < (this.sortedAvas.size() - 1); i++) {
            for (int j = i + 1; j < this.sortedAvas.size(); j++) {
                if (compare(schemes[i], schemes[j]) > 0) {
                    byte[] tmpString = schemes[i];
                    schemes[i] = schemes[j];
                    schemes[j] = tmpString;

                    Object tmp = this.sortedAvas.elementAt(i);
                    this.sortedAvas.setElementAt(this.sortedAvas.elementAt(j),
                        i);
                    this.sortedAvas.setElementAt(tmp, j);
                }
            }
        }

        this.sorted = true;
    }

    /**
     * Shorter encodings sort first, and equal-length ones are compared byte by byte as unsigned
     * values. Example: {0xFF} precedes {0x00,0x00} by length, and {0x80} follows {0x7F} because
     * 0x80 is read as 128.
     */
    public int compare(byte[] value1, byte[] value2) {
        int l1 = value1.length;
        int l2 = value2.length;

        if (l1 > l2) {
            return 1;
        } else if (l1 < l2) {
            return -1;
        }

        for (int i = 0; i < l1; i++) {
            int b1 = value1[i] & 0xff;
            int b2 = value2[i] & 0xff;

            if (b1 > b2) {
                return 1;
            } else if (b1 < b2) {
                return -1;
            }
        }

        return 0;
    }
}
