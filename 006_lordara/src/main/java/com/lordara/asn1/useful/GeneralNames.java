/*
 * Holds an ordered list of GeneralName values and reads or writes it as an ASN.1 SEQUENCE OF
 * through the shared decoder and encoder. Only add filters duplicates, so decoded input keeps any
 * repeats. Every toString overload ends in the three-argument one, which writes one indented line
 * per name.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>GeneralNames</code> is defined in <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a> as follow.<br>
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 *
 * @see com.lordara.asn1.useful.GeneralName
 */
public class GeneralNames implements ASN1Type {
    Vector names;

    public GeneralNames() {
        names = new Vector();
    }

    public int size() {
        return names.size();
    }

    public Enumeration elements() {
        return names.elements();
    }

    public GeneralName elementAt(int i) {
        if (i < 0 || i >= names.size()) {
            // An out-of-range index returns null instead of throwing.
            return null;
        }

        return (GeneralName) names.elementAt(i);
    }

    public void clear() {
        names.removeAllElements();
    }

    public void add(GeneralName name) {
        // Vector.contains compares with equals, so a name equal to one already held is silently
        // dropped and size stays unchanged.
        if (names.contains(name) == false) {
            names.addElement(name);
        }
    }

    public boolean contains(GeneralName name) {
        return names.contains(name);
    }


    public boolean contains(GeneralNameInterface gni) {
        // The interface value is wrapped so the lookup uses GeneralName equality.
        return names.contains(new GeneralName(gni));
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // Clearing first makes decode replace the contents rather than append.
        names.removeAllElements();
        int id = dec.decodeSequenceOf();
        while (!dec.endOf(id)) {
            GeneralName name = new GeneralName();
            name.decode(dec);
            names.addElement(name);
        }
        dec.endOf(id);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        // An empty list returns before any encoder call, so no SEQUENCE at all is written.
        if (names.size() == 0) {
            return;
        }

        int id = enc.encodeSequenceOf();
        for (int i = 0; i < names.size(); i++) {
            GeneralName name = (GeneralName) names.elementAt(i);
            name.encode(enc);
        }
        enc.endOf(id);
    }

    public void toString(StringBuffer buf, int n, boolean withType) {
        for (int i = 0; i < names.size(); i++) {
            GeneralName name = (GeneralName) names.elementAt(i);

            StringUtil.indent(buf, n);
            buf.append(name.toString(false, withType));
            buf.append('\n');
        }
    }

    public void toString(StringBuffer buf, int n) {
        // Type labels are left out by default.
        toString(buf, n, false);
    }


    public String toString(int n) {
        // The capacity assumes about 40 characters per name, so 3 names reserve 120.
        StringBuffer buf = new StringBuffer(names.size() * 40);
        toString(buf, n);
        return new String(buf);
    }

    public String toString() {
        return toString(0);
    }
}
