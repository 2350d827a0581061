/*
 * Holds one GeneralName CHOICE value as a GeneralNameInterface, or null for a null name, and
 * converts it to and from ASN.1 and text. decode picks the alternative from the context tag it
 * finds, looks it up in taglist and builds the matching name class. encode goes the other way,
 * using the name's getType() as the index into taglist. Text forms come either from a type code
 * through set(int, String) or from a prefix such as "DNS:" through setFromString. equals and
 * hashCode hand off to the wrapped name, and two names count as equal when constrains() returns 0.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/**
 * <code>GeneralName</code> is defined in <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a> as follow.<br>
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *      rfc822Name                      [1]     IA5String,
 *      dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *      directoryName                   [4]     Name,
 *      ediPartyName                    [5]     EDIPartyName,
 *      uniformResourceIdentifier       [6]     IA5String,
 *      iPAddress                       [7]     OCTET STRING,
 *      registeredID                    [8]     OBJECT IDENTIFIER }
 * </pre>
 */
public class GeneralName implements ASN1Type {
    /**
     * The chosen alternative. Null stands for a null name, which getType reports as NullDN and
     * encode writes as NULL_DN.
     */
    GeneralNameInterface name;

    /**
     * Fixed encoding written in place of a name when name is null. It goes to encodeAny unchanged,
     * so it must stay a complete encoded value.
     */
    private static final byte[] NULL_DN = {((byte) 0xA4), (byte) 0x02, (byte) 0x30, (byte) 0x00};

    public static final int NullDN = -1;
    /**
     * Codes 0 to 8 follow the CHOICE tag numbers and index taglist directly in encode, so their
     * order must match taglist.
     */
    public static final int otherName = 0;
    public static final int rfc822Name = 1;
    public static final int dNSName = 2;
    public static final int x400Address = 3;
    public static final int directoryName = 4;
    public static final int ediPartyName = 5;
    public static final int URI = 6;
    public static final int IP = 7;
    public static final int RID = 8;

    // Context-specific tags [0]..[8] of the CHOICE alternatives.
    private static final int[] taglist =
            {
                    160,
                    129,
                    130,
                    163,
                    164,
                    165,
                    134,
                    135,
                    136
            };

    public GeneralName() {
    }

    public GeneralName(GeneralNameInterface gni) {
        set(gni);
    }

    public GeneralName(String name) {
        setFromString(name);
    }

    public void setNull() {
        this.name = null;
    }

    public boolean isNullName() {
        return (name == null);
    }

    public int getType() {
        return (name != null) ? name.getType() : NullDN;
    }

    public GeneralNameInterface getGeneralNameInterface() {
        return this.name;
    }

    public void set(GeneralNameInterface gni) {
        this.name = gni;
    }

    /**
     * Sets a registered ID name.
     */
    public void set(ASN1OID id) {
        this.name = new OIDName(id);
    }

    public void set(InetAddress addr) {
        this.name = new IPAddressName(addr);
    }

    public void set(URL url) {
        // Stores the URL's text form as a URIName.
        this.name = new URIName(url.toString());
    }

    /**
     * Sets a name of the given type parsed from the string.
     */
    public void set(int type, String val) throws IllegalArgumentException {
        // Only six alternatives have a text form here. otherName, x400Address, ediPartyName and
        // any unknown code fall to default and throw. The chosen class's constructor parses val.
        switch (type) {
            case RID:
                this.name = new OIDName(val);
                break;
            case rfc822Name:
                this.name = new RFC822Name(val);
                break;
            case directoryName:
                this.name = new Name(val);
                break;
            case dNSName:
                this.name = new DNSName(val);
                break;
            case IP:
                this.name = new IPAddressName(val);
                break;
            case URI:
                this.name = new URIName(val);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    public int hashCode() {
        // A null name hashes to 0, matching equals, where two null names are equal.
        if (name == null) {
            return 0;
        }
        return name.hashCode();
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        // decodeChoice returns the tag actually found, which is then matched against taglist to
        // choose the class to build.
        int tag = dec.decodeChoice(taglist);

        if (tag == taglist[0]) {
            // Each implicit alternative tells the decoder to read the next value under the context
            // tag, not its universal tag, before the name class decodes itself.
            dec.nextIsImplicit(tag);
            name = new AnotherName(dec);
        } else if (tag == taglist[1]) {
            dec.nextIsImplicit(tag);
            name = new RFC822Name(dec);
        } else if (tag == taglist[2]) {
            dec.nextIsImplicit(tag);
            name = new DNSName(dec);
        } else if (tag == taglist[3]) {
            dec.nextIsImplicit(tag);
            name = new X400Address(dec);
        } else if (tag == taglist[4]) {
            Name dirName = new Name();
            // directoryName is tagged explicitly, because Name is itself a CHOICE and ASN.1 does
            // not allow an implicit tag on a CHOICE. The inner Name is read inside the wrapper,
            // and then its end is checked.
            int id = dec.decodeExplicit(taglist[4]);
            dirName.decode(dec);
            dec.endOf(id);
            name = dirName;
            if (dirName.isNullDN())    // An empty DN means a null name.
            {
                name = null;
            }
        } else if (tag == taglist[5]) {
            dec.nextIsImplicit(tag);
            name = new EDIPartyName(dec);
        } else if (tag == taglist[6]) {
            dec.nextIsImplicit(tag);
            name = new URIName(dec);
        } else if (tag == taglist[7]) {
            dec.nextIsImplicit(tag);
            name = new IPAddressName(dec);
        } else if (tag == taglist[8]) {
            dec.nextIsImplicit(tag);
            name = new OIDName(dec);
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        if (name == null) {
            // A null name cannot encode itself, so the fixed NULL_DN bytes are written instead.
            enc.encodeAny(NULL_DN);
        } else if (name.getType() == directoryName) {
            // Mirrors decode: directoryName gets an explicit wrapper around the Name encoding.
            int id = enc.encodeExplicit(taglist[4]);
            name.encode(enc);
            enc.endOf(id);
        } else {
            // getType() must be 0 to 8 to index taglist. For example, an IP name (type 7) is
            // written under the implicit tag taglist[7].
            enc.nextIsImplicit(taglist[name.getType()]);
            name.encode(enc);
        }
    }

    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }

        boolean ret = false;
        if (another instanceof GeneralName) {
            GeneralName o = (GeneralName) another;
            if (name == null) {
                if (o.name == null) {
                    return true;
                } else {
                    return false;
                }
            }
            if (o.name == null) {
                return false;
            }

            try {
                ret = (name.constrains(o.name) == 0);
            } catch (UnsupportedOperationException ex) {
                ret = false;
            }
        } else if (another instanceof GeneralNameInterface) {
            GeneralNameInterface o = (GeneralNameInterface) another;
            if (name == null) {
                if (o == null) {
                    return true;
                } else {
                    return false;
                }
            }
            if (o == null) {
                return false;
            }

            try {
                // A bare GeneralNameInterface is compared the same way, against the wrapped name.
                ret = (name.constrains(o) == 0);
            } catch (UnsupportedOperationException ex) {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public void setFromString(String raw) throws IllegalArgumentException {
        String value = null;

        // Spaces around the text are removed before the prefix test. A null raw fails here with
        // NullPointerException.
        raw = raw.trim();
        if (raw.length() == 0) {
            throw new IllegalArgumentException("Zero length string");
        }

        // Prefixes are matched case-sensitively at the start. Since startsWith holds, indexOf
        // returns 0 and the substring is the text after the prefix, trimmed again. For example,
        // "DNS:  host.example " yields DNSName("host.example").
        if (raw.startsWith("MAIL:")) {
            value = raw.substring(raw.indexOf("MAIL:") + "MAIL:".length());
            value = value.trim();
            name = new RFC822Name(value);
        } else if (raw.startsWith("URI:")) {
            value = raw.substring(raw.indexOf("URI:") + "URI:".length());
            value = value.trim();
            name = new URIName(value);
        } else if (raw.startsWith("DN:")) {
            value = raw.substring(raw.indexOf("DN:") + "DN:".length());
            value = value.trim();
            name = new Name(value);
        } else if (raw.startsWith("IP:")) {
            value = raw.substring(raw.indexOf("IP:") + "IP:".length());
            value = value.trim();
            name = new IPAddressName(value);
        } else if (raw.startsWith("DNS:")) {
            value = raw.substring(raw.indexOf("DNS:") + "DNS:".length());
            value = value.trim();
            name = new DNSName(value);
        } else if (raw.startsWith("RID:")) {
            value = raw.substring(raw.indexOf("RID:") + "RID:".length());
            value = value.trim();
            name = new OIDName(value);
        } else {
            // Text without one of the six known prefixes is rejected.
            throw new IllegalArgumentException("Unsupported GeneralName type & value : " + raw);
        }
    }

    public String toString() {
        return toString(false);
    }

    public String toString(boolean can, boolean withType) {
        String ret = null;

        if (name == null) {
            // A null name prints as a fixed marker instead of failing.
            ret = "<NULL NAME>";
        } else
        {
            // can and withType are passed to the name class, which decides their effect. For
            // example, IPAddressName puts "IP: " in front when withType is true.
            ret = name.toString(can, withType);
        }
        return ret;
    }

    public String toString(boolean can) {
        return toString(can, false);
    }
}
