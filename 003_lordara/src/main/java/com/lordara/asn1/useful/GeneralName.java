package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.net.InetAddress;
import java.net.URL;

/**
 * A wrapper for <tt>GeneralName</tt> in X.509.  The GeneralName type
 * is a choice type in X.509.  Classes implementing this interface should
 * implement the <tt>GeneralNameInterface</tt>, it will provide a type
 * and value that use to construct the wrapped object.  If no value
 * exists, <tt>isNullName</tt> returns <tt>true</tt>.
 *
 * @see GeneralNameInterface
 * @see Name
 * @see AnotherName
 * @see RFC822Name
 * @see DNSName
 * @see X400Address
 * @see EDIPartyName
 * @see URIName
 * @see IPAddressName
 * @see OIDName
 */
public class GeneralName implements ASN1Type {
    /**
     * Null means a null name: getType then reports NullDN (-1), hashCode returns 0, encode writes
     * nullNameEncoding and toString prints "<NULL NAME>".
     */
    private GeneralNameInterface nameValue;
    /**
     * Fixed bytes written in place of a null name. They open with 0xa4, the directoryName tag in
     * choiceTags[4], so decode reads them back through the directoryName branch. If Name.isNullDN
     * holds for the result, decode restores a null name.
     */
    private static final byte [] nullNameEncoding = {
        (byte)0xa4, 0x02, 0x30, 0x00
    };
    /**
     * Identifier for Null <tt>GeneralName</tt>s.
     */
    public static final int NullDN = -1;
    /**
     * Identifier for <tt>otherName GeneralName</tt>s.
     */
    public static final int otherName = 0;
    /**
     * Identifier for <tt>rfc822Name GeneralName</tt>s.
     */
    public static final int rfc822Name = 1;
    /**
     * Identifier for <tt>dNSName GeneralName</tt>s.
     */
    public static final int dNSName = 2;
    /**
     * Identifier for <tt>x400Address GeneralName</tt>s.
     */
    public static final int x400Address = 3;
    /**
     * Identifier for <tt>directoryName GeneralName</tt>s.
     */
    public static final int directoryName = 4;
    /**
     * Identifier for <tt>ediPartyName GeneralName</tt>s.
     */
    public static final int ediPartyName = 5;
    /**
     * Identifier for <tt>URI GeneralName</tt>s.
     */
    public static final int URI = 6;
    /**
     * Identifier for <tt>IP GeneralName</tt>s.
     */
    public static final int IP = 7;
    /**
     * Identifier for <tt>RID GeneralName</tt>s.
     */
    public static final int RID = 8;


    /**
     * Indexed by the type identifiers above, so encode can use choiceTags[getType()]. The order
     * must stay otherName (0) through RID (8). For example, IP = 7 selects 0x87. Entries with 0xa0
     * are constructed context tags and entries with 0x80 are primitive ones.
     */
    private static final int [] choiceTags = {
        0xa0,          // AnotherName tag
        0x81,          // RFC822Name tag
        0x82,          // DNSName tag
        0xa3,          // X400Address tag
        0xa4,          // directoryName
        0xa5,          // ediPartyName
        0x86,          // URI tag
        0x87,          // IP tag
        0x88           // OID tag
    };

    /**
     * Construct an empty <tt>GeneralName</tt>.
     */
    public GeneralName() { }

    /**
     * Wrap a <tt>GeneralName</tt> around the given
     * <tt>GeneralNameInterface</tt> object.
     *
     * @param gni The <tt>GeneralNameInterface</tt> object to wrap.
     */
    public GeneralName(GeneralNameInterface gni) {
        // Stored as given, so a null argument yields a null name.
        this.set(gni);
    }

    /**
     * Create a name of the appropriate type.
     * String has a prefix (MAIL, URI, DN, IP, DNS or RID) that
     * describes its type.
     *
     * @param name is a String containing a prefixed name.
     * @throws IllegalArgumentException if the type of the name is
     *      not a recognized <tt>GeneralName</tt> type.
     */
    public GeneralName(String name) {
        // A null argument fails in trim with NullPointerException rather than
        // IllegalArgumentException.
        setFromString(name);
    }

    /**
     * Set this <tt>GeneralName</tt> to be a <b>null</b> name.
     */
    public void setNull() {
        this.nameValue = null;
    }

    /**
     * Is this <tt>GeneralName</tt> <b>null</b>?
     *
     * @return True if this <tt>GeneralName</tt> is a <b>null</b>
     *      reference.
     */
    public boolean isNullName() {
        return ((this.nameValue == null) ? true : false);
    }

    /**
     * Get the type of this <tt>GeneralName</tt>.
     *
     * @return The type of this <tt>GeneralName</tt>.
     * @see #NullDN
     * @see #otherName
     * @see #rfc822Name
     * @see #dNSName
     * @see #x400Address
     * @see #directoryName
     * @see #ediPartyName
     * @see #URI
     * @see #IP
     * @see #RID
     * @see GeneralNameInterface#getType
     */
    public int getType() {
        // Starts at NullDN so that a null name reports -1.
        int type = -1;
        if (this.nameValue != null) {
            type = this.nameValue.getType();
        }
        return type;
    }

    /**
     * Get the wrapped <tt>GeneralNameInterface</tt> object.  This
     * method may return <b>null</b>.
     *
     * @return The wrapped object.
     */
    public GeneralNameInterface getGeneralNameInterface() {
        return this.nameValue;
    }

    /**
     * Set this <tt>GeneralName</tt> from a <tt>GeneralNameInterface</tt>.
     *
     * @param name The <tt>GeneralNameInterface</tt> to wrap.
     */
    public void set(GeneralNameInterface name) {
        this.nameValue = name;
    }

    /**
     * Set this <tt>GeneralName</tt> to be an <tt>OID</tt> 
     * <tt>GeneralName</tt> type.
     *
     * @param oid ASN1OID to use when constructing a <tt>OIDName</tt>
     *      value.  Used verbatim.
     */
    public void set(ASN1OID oid) {
        this.nameValue = new OIDName(oid);
    }

    /**
     * Set this <tt>GeneralName</tt> to be an <tt>InetAddress</tt> 
     * <tt>GeneralName</tt> type.
     *
     * @param addr InetAddress to use when constructing an 
     *      <tt>IPAddressName</tt> value.  Used verbatim.
     */
    public void set(InetAddress addr) {
        this.nameValue = new IPAddressName(addr);
    }
    
    /**
     * Set this <tt>GeneralName</tt> to be an <tt>URL</tt> 
     * <tt>GeneralName</tt> type.
     *
     * @param url URL to use when constructing an <tt>URIName</tt> value. 
     *      Used by taking the <tt>URL</tt>s <tt>toString</tt> method.
     */
    public void set(URL url) {
        this.nameValue = new URIName(url.toString());
    }

    /**
     * Convenience method for constructing proper <tt>GeneralName</tt> from
     * a typeid and a string.
     *
     * @param typeid Type of nameValue as defined in <tt>GeneralName</tt>,
     *      <tt>RFC822Name</tt>, etc.
     * @param nameValue String value to use when constructing
     *                      new <tt>GeneralName</tt>.
     * @exception IllegalArgumentException If the given type is invalid.
     */
    public void set(int typeid, String nameValue) 
            throws IllegalArgumentException{
        // Only types with a plain text form are accepted. otherName, x400Address, ediPartyName and
        // any unknown id all throw.
        switch(typeid) {
            case rfc822Name:
                this.nameValue = new RFC822Name(nameValue);
                break;
            case URI:
                this.nameValue = new URIName(nameValue);
                break;
            case directoryName:
                this.nameValue = new Name(nameValue);
                break;
            case IP:
                this.nameValue = new IPAddressName(nameValue);
                break;
            case dNSName:
                this.nameValue = new DNSName(nameValue);
                break;
            case RID:
                this.nameValue = new OIDName(nameValue);
                break;
            case otherName:
            default:
                throw new IllegalArgumentException();
        }
    }

    /** 
     * Calculate a hash code value for the object.
     *
     * @return a hash code value for this object.
     */
    public int hashCode() {
        // Every null name hashes to 0, which matches equals treating two null names as equal.
        if (this.nameValue == null) {
            return 0;
        } else {
            return this.nameValue.hashCode();
        }
    }

    public void decode(ASN1Decoder d) throws ASN1Exception {
        int choice;

        // Each branch except directoryName tells the decoder that the next element carries the
        // context tag instead of its universal one, then lets the name class read it. If choice
        // equals none of the tags, nameValue keeps whatever it held before.
        if ((choice = d.decodeChoice(choiceTags)) == choiceTags[0]) {
            d.nextIsImplicit(choice);
            this.nameValue = new AnotherName(d);
        } else if (choice == choiceTags[1]) {
            d.nextIsImplicit(choice);
            this.nameValue = new RFC822Name(d);
        } else if (choice == choiceTags[2]) {
            d.nextIsImplicit(choice);
            this.nameValue = new DNSName(d);
        } else if (choice == choiceTags[3]) {
            d.nextIsImplicit(choice);
            this.nameValue = new X400Address(d);
        } else if (choice == choiceTags[4]) {
            // directoryName is read under an explicit [4] wrapper that must be closed with endOf.
            // This mirrors the explicit encoding in encode.
            Name in = new Name();
            int seq = d.decodeExplicit(choiceTags[4]);
            in.decode(d);
            d.endOf(seq);
            this.nameValue = in;
            // an empty directory name is kept as a null name
            if (in.isNullDN()) {
                this.nameValue = null;
            }
        } else if (choice == choiceTags[5]) {
            d.nextIsImplicit(choice);
            this.nameValue = new EDIPartyName(d);
        } else if (choice == choiceTags[6]) {
            d.nextIsImplicit(choice);
            this.nameValue = new URIName(d);
        } else if (choice == choiceTags[7]) {
            d.nextIsImplicit(choice);
            this.nameValue = new IPAddressName(d);
        } else if (choice == choiceTags[8]) {
            d.nextIsImplicit(choice);
            this.nameValue = new OIDName(d);
        }

    }

    public void encode(ASN1Encoder e) throws ASN1Exception {
        if (this.nameValue == null) {
            e.encodeAny(nullNameEncoding);
        } else if (this.nameValue.getType() == GeneralName.directoryName) {
            int seq = e.encodeExplicit(choiceTags[GeneralName.directoryName]);
            this.nameValue.encode(e);
            e.endOf(seq);
        } else {
            // Relies on getType returning 0 to 8, because the result indexes choiceTags directly.
            e.nextIsImplicit(choiceTags[this.nameValue.getType()]);
            this.nameValue.encode(e);
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj instanceof GeneralName) {
            GeneralName other = (GeneralName) obj;

            // Two null names are equal, while a null name and a non-null name never are.
            if (this.nameValue == null) {
                if (other.nameValue == null) {
                    return true;
                } else {
                    return false;
                }
            }

            if (other.nameValue == null) {
                return false;
            }

            // Equality means constrains returns 0, not that fields match. A name type that throws
            // UnsupportedOperationException there is treated as unequal.
            try {
                return (this.nameValue.constrains(other.nameValue) == 0);
            } catch (UnsupportedOperationException e) {
                return false;
            }
        } else if (obj instanceof GeneralNameInterface) {
            // Lets a wrapper be compared directly against a bare name, again through constrains.
            GeneralNameInterface other = (GeneralNameInterface)obj;

            if (this.nameValue == null) {
                if (other == null) {
                    return true;
                } else {
                    return false;
                }
            }

            if (other == null) {
                return false;
            }

            try {
                return (this.nameValue.constrains(other) == 0);
            } catch (UnsupportedOperationException e) {
                return false;
            }

        }
        return false;
   }        

    /**
     * Create a name of the appropriate type.  String has a prefix
     * (MAIL, URI, DN, IP, DNS or RID) that describes its type.
     *
     * @param name is a String containing a prefixed name.
     * @exception IllegalArgumentException If name starts with unknown
     *      type.
     */
    public void setFromString(String name)
            throws IllegalArgumentException{
        String pname, value;

        // Leading and trailing blanks are removed before the prefix test, and an all-blank string
        // is rejected.
        if ((pname = name.trim()).length() == 0)
            throw new IllegalArgumentException("Zero length string");

        // Prefixes are matched case-sensitively and only at the start, so indexOf always returns 0
        // here. For example, "DNS: example.com" yields "example.com" after the second trim.
        if (pname.startsWith("MAIL:")) {
            value = pname.substring(pname.indexOf("MAIL:") + 5);
            value = value.trim();
            this.nameValue = new RFC822Name(value);
        } else if (pname.startsWith("URI:")) {
            value = pname.substring(pname.indexOf("URI:") + 4);
            value = value.trim();
            this.nameValue = new URIName(value);
        } else if (pname.startsWith("DN:")) {
            value = pname.substring(pname.indexOf("DN:") + 3);
            value = value.trim();
            this.nameValue = new Name(value);
        } else if (pname.startsWith("IP:")) {
            value = pname.substring(pname.indexOf("IP:") + 3);
            value = value.trim();
            this.nameValue = new IPAddressName(value);
        } else if (pname.startsWith("DNS:")) {
            value = pname.substring(pname.indexOf("DNS:") + 4);
            value = value.trim();
            this.nameValue = new DNSName(value);
        } else if (pname.startsWith("RID:")) {
            value = pname.substring(pname.indexOf("RID:") + 4);
            value = value.trim();
            this.nameValue = new OIDName(value);
        } else {
            throw new IllegalArgumentException("Unsupported GeneralName "+
                "type & value : " + pname);
        }
    }

    /**
     * Get the <tt>String</tt> representation for this <tt>GeneralName</tt>.
     *
     * @return <tt>String</tt> representation for this <tt>GeneralName</tt>.
     * @see #toString(boolean)
     */
    public String toString() { return toString(false); }

    /**
     * Get the <tt>String</tt> representation for this <tt>GeneralName</tt>.
     *
     * @return <tt>String</tt> representation for this <tt>GeneralName</tt>.
     * @see GeneralNameInterface#toString(boolean)
     * @see #toString(boolean)
     */
    public String toString(boolean newline, boolean isDN) {
        String s;
        if (this.nameValue == null) {
            s = "<NULL NAME>";
        } else {
            s = this.nameValue.toString(newline, isDN);
        }
        return s;
    }

    /**
     * Get the <tt>String</tt> representation for this <tt>GeneralName</tt>.
     *
     * @return <tt>String</tt> representation for this <tt>GeneralName</tt>.
     * @see GeneralNameInterface#toString(boolean)
     * @see #toString(boolean,boolean)
     */
    public String toString(boolean newline) {
        // Passes false as isDN.
        return toString(newline, false);
    }

}
