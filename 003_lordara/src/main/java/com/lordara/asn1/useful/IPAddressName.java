package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Implementation for the <tt>IPAddressName GeneralName</tt> type.
 */
public class IPAddressName implements GeneralNameInterface {
    /**
     * Holds 4 bytes for IPv4 or 16 for IPv6, or 8 and 32 when the mask follows the address. A null
     * value stands for the root address space in getName and hashes to 0.
     */
    private byte [] address;

    // mask bytes with the leading 0 to 7 bits set
    private static byte [] prefixMasks = { 0x00, (byte)0x80,
                                    (byte)0xc0, (byte)0xe0,
                                    (byte)0xf0, (byte)0xf8,
                                    (byte)0xfc, (byte)0xfe };

    /**
     * Package-private; GeneralName.decode calls it after setting the implicit tag.
     */
    IPAddressName(ASN1Decoder dec) throws ASN1Exception {
        decode(dec);
    }

    /**
     * Create the <tt>IPAddressName</tt> object with the name specified
     * as a <tt>String</tt>. The name must be in one of the following
     * textual formats:
     *
     * <blockquote><pre>
     * IPv4:  b1.b2.b3.b4                       (ex. "203.0.113.2")
     * IPv4 CIDR:  b1.b2.b3.b4/m1.m2.m3.m4      (ex. "203.0.113.0/255.255.255.0")
     * IPv6:  h1:h2:h3:h4:h5:h6:h7:h8           (one "::" may stand for zero groups)
     * IPv6 CIDR:  h1:h2:h3:h4:h5:h6:h7:h8/p    (ex. "A200::10/64")
     * </pre></blockquote>
     *
     * In the IPv4 CIDR form the appended dotted quad is the network mask.
     *
     * @param name The name to parse.
     * @throws IllegalArgumentException If parsing fails.
     */
    public IPAddressName(String name) throws IllegalArgumentException {
        this.parseName(name);
    }

    /**
     * Create the <tt>IPAddressName</tt> object with the specified
     * {@link java.net.InetAddress InetAddress}.
     *
     * @param addr The Internet Address.
     */
    public IPAddressName(InetAddress addr) {
        // getAddress gives 4 bytes for an Inet4Address and 16 for an Inet6Address, so both fit the
        // accepted lengths.
        this.address = addr.getAddress();
    }

    /**
     * Create the <tt>IPAddressName</tt> object with the specified
     * bytes.
     *
     * @param address The raw bytes of the GeneralName.  4 bytes
     *              for IPv4, 16 bytes for IPv6, 8 or 32 bytes for
     *              an address followed by its mask.
     * @throws IllegalArgumentException If the length is invalid.
     */
    public IPAddressName(byte[] address) throws IllegalArgumentException {
        // masked forms carry the mask after the address
        int length = 0;
        // Null is accepted and kept as is.
        if (address != null) {
            length = address.length;
            if ((length != 4) &&
                (length != 8) &&
                (length != 16) &&
                (length != 32)) {
                    throw new IllegalArgumentException(
                        "Invalid IP address bytes");
            }
        }
        this.address = address;
    }

    /**
     * Parse the given name into the internal format.
     *
     * @param name The name to parse.
     * @throws IllegalArgumentException If parsing fails.
     */
    public void parseName(String name) throws IllegalArgumentException {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("IP address name must not be null");
        }

        // Any colon selects IPv6, so the colon test must come before the dot test.
        int colon = name.indexOf(':');
        int dot = name.indexOf('.');

        if (colon >= 0) {
            // address is IPv6
            int slash = name.indexOf('/');

            if (slash >= 0) {
                // this is IPv6 CIDR
                this.address = new byte[32];

                String ip = name.substring(0, slash);
                // parse the address part into 16 bytes
                byte[] data = parseIPv6(ip);
                String prefix = name.substring(slash + 1);
                // A non-numeric prefix throws NumberFormatException, which is an
                // IllegalArgumentException.
                int count = Integer.parseInt(prefix, 10);
                if (count < 0 || count > 128) {
                    throw new IllegalArgumentException(
                        "Invalid IPAddressName " + name);
                }
                System.arraycopy(data, 0, this.address, 0, 16);
                // Mask bytes start at index 16. For /20, bytes = 18 and bits = 4, so
                // address[16..17] become 0xff, address[18] becomes 0xf0 and the rest stays 0. For
                // /128, bytes = 32 and the loop fills the whole mask.
                int bytes = count / 8 + 16;
                int bits = count % 8;
                int i;
                for (i = 16; i < bytes; i++) {
                    this.address[i] = (byte)0xff;
                }
                // a /128 prefix fills the whole mask
                if (bytes < 32) {
                    this.address[bytes] = prefixMasks[bits];
                }
            } else {
                // this is IPv6 ABSOLUTE
                this.address = parseIPv6(name);
            }
        } else if (dot >= 0) {
            // address is IPv4, probably
            int slash = name.indexOf('/');

            // IPv4 CIDR carries the mask as a dotted quad, not a prefix length. This gives 8
            // bytes, with the mask in bytes 4 to 7.
            if (slash >= 0) {
                // this is IPv4 CIDR
                this.address = new byte[8];

                String ip = name.substring(0, slash);
                byte[] ipBytes = parseIPv4(ip);

                String prefix = name.substring(slash + 1);
                byte[] prefixBytes = parseIPv4(prefix);

                if (ipBytes != null && prefixBytes != null) {
                    System.arraycopy(ipBytes, 0, this.address, 0, 4);
                    System.arraycopy(prefixBytes, 0, this.address, 4, 4);
                } else {
                    throw new IllegalArgumentException(
                        "Invalid IPAddressName " + name);
                }
            } else {
                // this is IPv4 ABSOLUTE
                this.address = parseIPv4(name);
            }
        } else {
            throw new IllegalArgumentException("Invalid IPAddressName " + name);
        }
    }

    private static byte [] parseIPv4(String ip) {
        // StringTokenizer skips empty parts between dots, so they do not count toward the four.
        StringTokenizer toks = new StringTokenizer(ip, ".");
        int count = toks.countTokens();

        // must have exactly 4 dot-separated parts
        if (count != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address : " + ip);
        }

        byte [] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            String x = toks.nextToken();
            try {
                data[i] = (byte)Integer.parseInt(x, 10);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(
                    "Invalid IPv4 address : " + ip);
            }
        }
        return data;
    }

    /**
     * Writes two bytes per colon-separated hex group starting at offset and returns the number of
     * bytes written. An empty string writes nothing and returns 0. For "a200:0:1" it writes a2 00
     * 00 00 00 01 and returns 6.
     */
    private static int parseIPv6Into(byte [] bytes, int offset, String ip) {
        String classic = ip;
        int count = 0;
        int start = 0;
        int col = 0;
        int bOffset = offset;

        while (start < classic.length()) {
            col = classic.indexOf(':', start);
            String x;
            if (col < 0) {
                x = classic.substring(start);
            } else {
                x = classic.substring(start, col);
            }
            // Each group is parsed as hex, and an empty or non-hex group throws
            // NumberFormatException.
            int i = Integer.parseInt(x, 16);
            if (i > 0xffff) {
                throw new IllegalArgumentException(
                    "Invalid IPv6 address : " + ip);
            }
            bytes[bOffset++] = (byte)(i >>> 8);
            bytes[bOffset++] = (byte)i;
            count += 2;
            if (col < 0) {
                break;
            }
            start = col + 1;
        }

        return count;
    }

    private static byte [] parseIPv6(String ip) {
        byte [] data = new byte[16];

        // The address may be abbreviated with a single '::'.  Otherwise
        // it must hold 8 2-byte values.

        int col = ip.indexOf("::");

        if (col < 0) {      // strict coding
            int count = parseIPv6Into(data, 0, ip);

            // make sure we got a whole value
            if (count != 16) {
                throw new IllegalArgumentException(
                    "Invalid IPv6 address : " + ip);
            }
        } else {                // abbreviated form 

            // make sure there is not another '::' anywhere else
            int next = ip.indexOf("::", col + 2);
            if (next >= 0) {
                throw new IllegalArgumentException(
                    "Invalid IPv6 address : " + ip);
            }

            // parse the groups before the '::'
            int count = parseIPv6Into(data, 0, ip.substring(0, col));

            // parse the groups after the '::' and right-align them
            int leftOver = 16 - count;
            // Groups after '::' go to the end of the 16 bytes, and the skipped groups stay zero.
            // For "A200::10", count is 2 and the suffix "10" yields 2 bytes, which land at
            // data[14..15].
            byte [] suffix = new byte[leftOver];
            int clusters = parseIPv6Into(suffix, 0, ip.substring(col + 2));
            if (clusters > 0) {
                System.arraycopy(suffix, 0, data, 16 - clusters, clusters);
            }
        }
        return data;
    }

    /**
     * Signals this <tt>GeneralName</tt> is equal to another.    
     * Masked addresses are compared by their masked network part
     * and their mask.
     *
     * @param obj The object to compare this <tt>GeneralName</tt>
     *      against.
     * @return True when both names denote the same address.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if ((obj instanceof IPAddressName) != true)
            return false;

        IPAddressName other = (IPAddressName) obj;

        byte[] oAddress = other.getBytes();
        if (oAddress == null && this.address == null)
            return true;
        if (oAddress == null || this.address == null)
            return false;
        if (this.address.length != oAddress.length)
            return false;
        if (this.address.length == 8 ||
            this.address.length == 32) {
            int mid = this.address.length / 2;
            byte[] mAddr = new byte[mid];
            byte[] mOAddr = new byte[mid];
            int i;

            for (i = 0; i < mid; i++) {
                mAddr[i] = (byte)(this.address[i] &
                                  this.address[i + mid]);
                mOAddr[i] = (byte)(oAddress[i] & 
                                   oAddress[i + mid]);
                if (mAddr[i] != mOAddr[i]) {
                    return false;
                }
            }
            // check rest of the bytes
            for (i = mid; i < this.address.length; i++) {
                if (this.address[i] != oAddress[i]) {
                    return false;
                }
            }
            return true;
        } else
            return Arrays.equals(this.address, oAddress);
    }

    public int getType() { return GeneralName.IP; }

    /**
     * Get the raw bytes of this name.
     *
     * @return Raw byte 'name' for this GeneralName object.
     * @see GeneralNameInterface#getBytes
     */
    public byte[] getBytes() {
        return this.address;
    }

    /**
     * Get the textual form of this name.
     *
     * @return The String 'name' for this GeneralName object.
     * @see GeneralNameInterface#getName
     */
    public String getName() {
        String out = "";

        if (this.address == null) {
            out = "<root ip address space>";
        } else if (this.address.length == 4 ||
                 this.address.length == 8) {
            out = (address[0] & 0xff) + "." + 
                  (address[1] & 0xff) + "." +
                  (address[2] & 0xff) + "." +
                  (address[3] & 0xff);
            if (this.address.length == 8) {
                out += "/" +
                    (address[4] & 0xff) + "." +
                    (address[5] & 0xff) + "." +
                    (address[6] & 0xff) + "." +
                    (address[7] & 0xff);
            }
        } else if (this.address.length == 16 ||
                   this.address.length == 32) {
            int i;
            // nybbles holds the byte length, 16 or 32, which decides whether a '/' and a prefix
            // length follow the eighth group.
            int nybbles = this.address.length;

            // Groups are printed in full with no '::' compression and no leading zeros, as in
            // a200:0:0:0:0:0:0:10.
            for (i = 0; i < 8; i++) {
                String val;
                byte b1 = address[i << 1];
                byte b2 = address[(i << 1) + 1];

                int v = ((b1 & 0xff) << 8) + (b2 & 0xff);
                val = Integer.toHexString(v);
                if (val.length() > 4)
                    val = val.substring(val.length() - 4, val.length()); 
                out += val + (i == 7 ? (nybbles == 16 ? "" : "/") : ":");
            }
            if (nybbles == 32) {
                // count the leading one bits of the mask
                int cidr = 0;
                // Adds 8 for each 0xff mask byte, then adds the leading ones of the first other
                // byte via prefixMasks and stops. A mask starting ff ff f0 00 gives 20, and a byte
                // not found in prefixMasks adds nothing.
                for (i = 16; i < 32; i++) {
                    if (address[i] == (byte)0xff) {
                        cidr += 8;
                    } else {
                        int mask = 0;
                        for (mask = 0; mask < 8; mask++) {
                            if (address[i] == prefixMasks[mask]) {
                                cidr += mask;
                                break;
                            }
                        }
                        break;
                    }
                }
                out += cidr;
            }
        } else {
            throw new IllegalArgumentException(
                "Invalid length " + this.address.length);
        }
        return out;
    }

     /**
     * Calculate a hash code value for the object.
     * @return a hash code value for this object.
     */     
    public int hashCode() {
        int result = 0;

        if (this.address == null) {
            return result;
        }

        // Must agree with equals. For masked forms the first half is hashed as address AND mask,
        // so names that differ only in host bits hash alike. Each byte is weighted by its index,
        // so byte 0 never contributes.
        int mid = (this.address.length == 8 || this.address.length == 32)
            ? this.address.length / 2 : 0;
        for (int i = 0; i < this.address.length; i++) {
            // masked names that are equal hash alike
            result += ((i < mid) ? (this.address[i] & this.address[i + mid])
                       : this.address[i]) * i;
        }
        return result;
    }

    /**
     * Compare this <tt>GeneralNameInterface</tt> with a similar
     * object to determine the contraints for the given
     * <tt>GeneralNameInterface</tt>.
     *
     * @param obj GeneralNameInterface to compare against.
     * @return -1 if the given name is <b>null</b> or not an IP address
     *      name, 0 if both are equal, otherwise 1, 2 or 3 depending on
     *      how the addresses and masks relate.
     */
    public int constrains(GeneralNameInterface obj)
            throws UnsupportedOperationException {
        int rtn;

        // Gives -1 for a null or non-IP name and 0 for equal names. The cases below give 1, 2 or
        // 3.
        if (obj == null) {
            rtn = -1;
        } else if (obj.getType() != GeneralName.IP){
            rtn = -1;
        } else if (this.equals((IPAddressName)obj)) {
            rtn = 0;
        } else {
try_other:
            {
                byte[] oAddress = ((IPAddressName)obj).getBytes();

                // A null address on either side decides the result before any byte comparison: 1
                // if the other's address is null, 2 if only this one's is.
                if (oAddress == null) {
                    // other object has no address
                    rtn = 1;
                    break try_other;
                } else if (this.address == null) {
                    // this object has no address
                    rtn = 2;
                    break try_other;
                }

                // Two different unmasked IPv4 addresses never relate, so the result is 3.
                if (oAddress.length == 4 &&
                    this.address.length == 4) {
                    // Case 1: addresses are IPv4 only
                    rtn = 3;
                    break try_other;
                } else if ((oAddress.length == 8 &&
                            this.address.length == 8) ||
                           (oAddress.length == 32 &&
                            this.address.length == 32)) {
                    // Case 3: addresses are masked IPv6 | IPv4
                    // find whether the 2 masks are equal

                    boolean mastersChanged = false;
                    boolean subChanged = false;
                    boolean subEqual = true;
                    boolean othEqual = true;

                    // For each byte, the flags record whether either address has bits outside its
                    // own mask and whether each network lies inside the other's.
                    int mid = this.address.length / 2;
                    int i;
                    for (i = 0; i < mid; i++) {
                        byte mMask = this.address[i + mid];
                        byte oMask = oAddress[i + mid];
                        byte nMask1 = (byte)(this.address[i] & mMask);
                        byte nMask2 = (byte)(this.address[i] & oMask);
                        byte nOldA = (byte)(oAddress[i] & mMask);
                        byte nOldT = (byte)(oAddress[i] & oMask);
                        byte nMask3 = (byte)(mMask & oMask);

                        // Set when this address has bits outside its own mask.
                        if (nMask1 != this.address[i]) {
                            mastersChanged = true;
                        }
                        // Set when the other address has bits outside its own mask.
                        if (nOldT != oAddress[i]) {
                            subChanged = true;
                        }
                        // subEqual stays true only if every bit of this mask is also in the
                        // other's mask and both addresses agree under this mask, that is, the
                        // other network lies inside this one.
                        if ((nMask3 != mMask) ||
                            (nMask1 != nOldA)) {
                            subEqual = false;
                        }
                        // Mirror test: othEqual stays true only if this network lies inside the
                        // other's.
                        if ((nMask3 != oMask) ||
                            (nOldT != nMask2)) {
                            othEqual = false;
                        }
                    }
                    // With no stray host bits, 1 means the other network is inside this one, 2 the
                    // reverse and 3 neither. Stray host bits override this: both sides give 0,
                    // only this side gives 2, and only the other side gives 1.
                    if (!mastersChanged &&
                        !subChanged) {
                        if (subEqual) {
                            rtn = 1;
                        } else if (othEqual) {
                            rtn = 2;
                        } else {
                            rtn = 3;
                        }
                        break try_other;
                    } else if (mastersChanged && subChanged) {
                        rtn = 0;
                        break try_other;
                    } else if (mastersChanged) {
                        rtn = 2;
                        break try_other;
                    } else {
                        rtn = 1;
                        break try_other;
                    }
                } else if (oAddress.length == 8 ||
                           oAddress.length == 32) {
                    // Case 4: other's addresses are all masked IPv6 | IPv4
                    // compare address to other's mask

                    int isSubnet = 0;
                    int mid = oAddress.length / 2;
                    // The unmasked address must be the same family as the masked one, so 4 bytes
                    // pair only with 8 and 16 only with 32; any other pairing gives 3.
                    if (this.address.length != mid) {
                        // address families differ
                        rtn = 3;
                        break try_other;
                    }
                    for (int i = 0; i < mid; i++) {
                        int masked = this.address[i] & oAddress[i + mid];
                        if (masked != oAddress[i]) {
                            break;
                        }
                        isSubnet++;
                    }
                    if (isSubnet == mid) {
                        rtn = 2;
                    } else {
                        rtn = 3;
                    }
                    break try_other;
                } else if (this.address.length == 8 ||
                           this.address.length == 32) {
                    // Case 5: this's addresses are all masked IPv6 | IPv4
                    // compare address to this's mask
                    int mid = this.address.length / 2;
                    int isSubnet = 0;
                    if (oAddress.length != mid) {
                        // address families differ
                        rtn = 3;
                        break try_other;
                    }
                    // Mirror of the case above: the result is 1 when the other address falls
                    // inside this network.
                    for (int i = 0; i < mid; i++) {
                        int masked = oAddress[i] & this.address[mid + i];
                        if (masked != this.address[i]) {
                            break;
                        }
                        isSubnet++;
                    }

                    if (isSubnet == mid) {
                        rtn = 1;
                    } else {
                        rtn = 3;
                    }
                    break try_other;
                } else {
                    // Case 6: other.mask and this.mask different
                    rtn = 3;
                }
            }
        }
        return rtn;
    }

    /**
     * The number of levels in the subtree rooted at this name.  This
     * is undefined for this type of name.
     *
     * @throws UnsupportedOperationException
     */
    public int subtreeDepth() throws UnsupportedOperationException {
        // IP names have no subtree levels, so callers must expect this exception.
        throw new UnsupportedOperationException(
            "subtreeDepth() not defined for IPAddressName");
    }

    /**
     * Get the <tt>String</tt> representation of this
     * <tt>IPAddressName</tt> object.
     *
     * @return <tt>String</tt> representing this <tt>IPAddressName</tt>
     *      objects value.
     * @see #toString(boolean)
     */
    public String toString() { return toString(false, false); }

    /**
     * Get the <tt>String</tt> representation of this
     * <tt>IPAddressName</tt> object.
     *
     * @return <tt>String</tt> representing this <tt>IPAddressName</tt>
     *      objects value.
     * @see #toString(boolean,boolean)
     */
    public String toString(boolean newLine) { return toString(newLine, false); }

    /**
     * Get the <tt>String</tt> representation of this
     * <tt>IPAddressName</tt> object.
     *
     * @return <tt>String</tt> representing this <tt>IPAddressName</tt>
     *      objects value.
     * @see GeneralNameInterface#toString(boolean)
     * @see #toString(boolean,boolean)
     */
    public String toString(boolean newline, boolean isDN) {
        String ret = getName();
        if (newline) ret = "IP: " + ret;
        return ret;
    }

    public void encode(ASN1Encoder e) throws ASN1Exception {
        // The raw bytes, including any mask half, are written as an OCTET STRING, and GeneralName
        // supplies the [7] tag.
        e.encodeOctetString(this.address);
    }

    public void decode(ASN1Decoder d) throws ASN1Exception {
        this.address = d.decodeOctetString();
        // Only the four lengths the constructors produce are accepted; any other length throws
        // IllegalArgumentException, not ASN1Exception.
        if ((this.address.length != 4) &&
            (this.address.length != 8) &&
            (this.address.length != 16) &&
            (this.address.length != 32)) {
                throw new IllegalArgumentException(
                    "Invalid IP address bytes");
        }
    }
}
