/*
 * Holds an object identifier as dotted decimal text and converts it to and from the DER content
 * bytes of an OBJECT IDENTIFIER. Text that is not dotted digits is looked up by name in
 * OIDDictionary, which also gives the readable name used by getName and toString. decode builds
 * the dotted text from bytes: it splits the first byte into two arcs and reads each later arc as
 * base-128 digits, and encode reverses these steps. equals and hashCode use only the dotted text.
 */
package com.lordara.asn1;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*  This class defines Object IDentifiers in ASN.1.
*
*/
public final class ASN1OID implements Serializable, Cloneable {
    private String oid;

    private static int base128Squared = (int) Math.pow(128, 2);
    private static int base128Cubed = (int) Math.pow(128, 3);
    /**
     * Holds 128^0 to 128^3; its length caps each later sub-identifier at four bytes when decoding
     * and sets the largest digit weight when encoding.
     */
    private static int base128Powers[] = {1, 128, base128Squared, base128Cubed};

    public ASN1OID() {
        super();

        oid = null;
    }

    public ASN1OID(String s) {
        set(s);
    }

    public final int hashCode() {
        return this.oid.hashCode();
    }

    /**
     * Builds the copy through set, so the text passes the isOID check again.
     */
    public final Object clone() {
        ASN1OID id = new ASN1OID();
        id.set(oid);
        return id;
    }

    public final void set(ASN1OID id) {
        oid = new String(id.get());
    }

    /**
     * Text such as 1.2.840 is stored as given; anything else is replaced by the OIDDictionary
     * result for that name.
     */
    public final void set(String str) {
        // attempt to look up OID if text is not an OID.
        if (isOID(str)) {
            oid = new String(str);
        } else {
            oid = OIDDictionary.getOIDbyName(str);
        }
    }

    public final String getName() {
        String name = OIDDictionary.getNamebyOID(oid);

        if (name != null) {
            return name;
        } else {
            return oid;
        }
    }

    public final String get() {
        return oid;
    }

    public final int getCategory() {
        return OIDDictionary.getCategorybyOID(oid);
    }

    /**
     * Compares the dotted text with another ASN1OID's text or with a String; an instance with null
     * text equals nothing.
     */
    public final boolean equals(Object o) {
        if (this.oid == null) return false;
        if (o instanceof ASN1OID) {
            o = ((ASN1OID) o).get();
        }
        if (o instanceof String) {
            return this.oid.equals((String) o);
        }
        return false;
    }

    public final void decode(byte b[]) {
        Vector temps = new Vector();

        int i;
        int h;

        if (b == null || b.length == 0) {
            throw new IllegalArgumentException("Malformed OID encoding");
        }

        // The first byte packs the first two arcs as first*40+second, so 0x2A (42) gives 1 and 2.
        h = (int) (b[0]) / 40;
        temps.addElement(new Integer(h));
        h = (int) (b[0]) % 40;
        temps.addElement(new Integer(h));

        for (i = 1; i < b.length; ) {
            h = 0;

            // ptr counts this sub-identifier's bytes, ending with one whose high bit is clear. If
            // the high bit is still set at the end of the array, i+ptr exceeds the length and the
            // check below throws.
            int ptr = 1;

            // multi-byte sub-identifier: continuation bytes have the high bit set
            if ((b[i] & 0x80) != 0) {
                while (i + ptr < b.length && (b[i + ptr] & 0x80) != 0) ptr++;
                ptr++;
            }

            if (i + ptr > b.length || ptr > base128Powers.length) {
                throw new IllegalArgumentException("Malformed OID encoding");
            }

            // Big-endian base 128: for 0x86 0x48, ptr is 2 and h = 6*128 + 72 = 840.
            for (int q = 0; q < ptr; q++) {
                h += base128Powers[ptr - q - 1] * (b[i + q] & 0x7f);
            }

            i += ptr;

            temps.addElement(new Integer(h));
        }

        oid = new String(((Integer) temps.elementAt(0)).toString());

        for (i = 1; i < temps.size(); i++) {
            oid = oid.concat(".");
            oid = oid.concat(((Integer) temps.elementAt(i)).toString());
        }
    }

    public final byte[] encode() {
        Vector items = new Vector();
        Vector tmp = new Vector();

        // The first two arcs are read unconditionally, so at least two are needed.
        if (this.oid == null) return null;

        int total = 0;
        StringTokenizer st = new StringTokenizer(oid, ".", false);

        while (st.hasMoreElements()) items.addElement(st.nextElement());

        byte b[] = new byte[1];
        b[0] = 0;

        // For 1.2 the first byte is 1*40 + 2 = 42.
        b[0] = (byte) ((Integer.parseInt((String) items.elementAt(0))) * 40);
        b[0] += (byte) (Integer.parseInt((String) items.elementAt(1)));

        tmp.addElement(b);
        total++;

        int h;
        byte[] tempArray;

        for (int i = 2; i < items.size(); i++) {
            h = Integer.parseInt((String) items.elementAt(i));

            int ptr = 1;

            // ptr is the number of base-128 digits: 840 is at least 128 but below 128^2, so ptr is
            // 2.
            if (h / base128Powers[3] > 0) ptr = 4;
            else if (h / base128Powers[2] > 0) ptr = 3;
            else if (h / base128Powers[1] > 0) ptr = 2;

            tempArray = new byte[ptr];

            // Writes digits most significant first and subtracts each digit's weight; every byte
            // but the last gets the high bit, so 840 becomes 0x86 0x48.
            for (int q = 0; q < ptr; q++) {
                tempArray[q] = (byte) (h / base128Powers[ptr - q - 1]);
                h -= (tempArray[q] * base128Powers[ptr - q - 1]);

                if (q < ptr - 1) tempArray[q] |= 0x80;
            }

            tmp.addElement(tempArray);

            total += ptr;
        }

        // Joins the pieces in order into one array sized by the running total.
        byte cp[] = new byte[total];

        int ptr = 0;

        for (int i = 0; i < tmp.size(); i++) {
            byte t[] = (byte[]) tmp.elementAt(i);
            System.arraycopy(t, 0, cp, ptr, t.length);

            ptr += t.length;
        }

        return cp;
    }

    /**
     * A two-state scan: a digit must open the string, and a dot is accepted only right after a
     * digit. So 1.2.840 passes, while 1..2, .1 and rsa fail.
     */
    public static boolean isOID(String str) {
        int mode = 0;
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);

            switch (mode) {
                case 0:
                    if (ch >= '0' && ch <= '9') {
                        mode++;
                    } else {
                        return false;
                    }
                    break;
                case 1:
                    if (ch == '.') {
                        mode--;
                    } else if (ch < '0' || ch > '9') {
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    public final String toString() {
        return getName();
    }
}
