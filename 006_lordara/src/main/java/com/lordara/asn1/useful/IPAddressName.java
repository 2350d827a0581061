package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * <CODE>IPAddressName</CODE> is defined in <a href="http://www.ietf.org/rfc/rfc3280.txt">RFC 3280</a> as follow.<br>
 * <pre>
 *    GeneralName ::= CHOICE {
 *         otherName                       [0]     OtherName,
 *         rfc822Name                      [1]     IA5String,
 *         dNSName                         [2]     IA5String,
 *         x400Address                     [3]     ORAddress,
 *         directoryName                   [4]     Name,
 *         ediPartyName                    [5]     EDIPartyName,
 *         uniformResourceIdentifier       [6]     IA5String,
 *         iPAddress                       [7]     OCTET STRING,
 *         registeredID                    [8]     OBJECT IDENTIFIER }
 * </pre>
 * 
 * @see com.lordara.asn1.useful.GeneralNames
 * @see com.lordara.asn1.useful.GeneralNameInterface
 */
public class IPAddressName implements GeneralNameInterface {
    /**
     * Layout by length: 4 is IPv4, 8 is IPv4 plus mask, 16 is IPv6, 32 is IPv6 plus mask. The
     * address fills the first half and the mask the second half. Null stands for the whole address
     * space.
     */
    private byte[] address;

    /**
     * Creates an IPAddressName from the encoded data.
     */
    IPAddressName(ASN1Decoder dec) throws ASN1Exception {
        decode(dec);
    }

    /**
     * 
     * @param name 지원될 수 있는 IP address format은 ("xxx.xxx.xxx.xxx", "xxx.xxx.xxx.xxx/xxx.xxx.xxx.xxx", "xxxx:xxxx:~:xxxx:xxxx:xxxx:xxxx", "xxxx:xxxx:~:xxxx:xxxx:xxxx:xxxx/xx") 의 네가지 형태이다. IPv6 address 경우에는 "::" 표현 또한 지원된다. 
     */
    public IPAddressName(String name) throws IllegalArgumentException {
        parseName(name);
    }

    public IPAddressName(InetAddress addr) {
        // InetAddress.getAddress gives 4 or 16 bytes, so this is never a subnetted form.
        address = addr.getAddress();
    }

    public IPAddressName(byte[] addr) throws IllegalArgumentException {
        // Null is accepted and stored; getName prints it as the root address space.
        if (addr == null) {
            address = addr;
        } else if ((addr.length == 4) || (addr.length == 8) || // IPv4
                (addr.length == 16) || (addr.length == 32)) //IPv6
        {
            address = addr;
        } else {
            throw new IllegalArgumentException("Invalid IP address bytes");
        }
    }

    /**
     * Indexed by the number of leading one bits (0..7) in a partial mask byte. It is used both to
     * build IPv6 prefix masks and to count them back in getName.
     */
    static final byte[] BITMASK = {(byte) 0, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE};

    /**
     * Parse the contents of string in a text converting it to a byte array of big-endian byte order.
     * And then copy the converted the <CODE>name</CODE> to <CODE>address</CODE> member of this class.
     * @param name the contents of string which will be used to create a byte array.
     */
    public void parseName(String name) throws IllegalArgumentException {
        String nm = name;

        if ((nm == null) || (nm.length() == 0)) {
            throw new IllegalArgumentException("IP address name must not be null");
        }

        // Any ':' selects the IPv6 path; otherwise a '.' is required.
        if (nm.indexOf(':') >= 0) // IPv6
        {
            int j = nm.indexOf('/');
            if (j < 0) // IPv6 address only
            {
                address = getIPv6Address(nm);
            } else // IPv6 address and subnet
            {
                address = new byte[32];
                byte[] ip = getIPv6Address(nm.substring(0, j));
                String bits = nm.substring(j + 1);

                // The prefix length is decimal. Non-numeric text throws NumberFormatException,
                // which is an IllegalArgumentException.
                int bitLen = Integer.parseInt(bits, 10);
                if ((bitLen < 0) || (bitLen > 128)) {
                    throw new IllegalArgumentException("Invalid IPAddressName " + name);
                }

                //
                // Copy ip addr to the first 16 bytes of address; the last 16 bytes hold the mask.
                System.arraycopy(ip, 0, address, 0, 16);

                //
                // Numbers of bytes corresponding to bitLen.
                int byteIdx = (bitLen / 8) + 16;
                // Numbers of bits remained corresponding to bitLen.
                int bitIdx = bitLen % 8;

                // Example: "/20" gives byteIdx 18 and bitIdx 4. Bytes 16 and 17 become 0xFF, byte
                // 18 becomes BITMASK[4], and the rest stay 0.
                for (int i = 16; i < byteIdx; i++) {
                    address[i] = (byte) 0xFF;
                }

                // For "/128" byteIdx is 32, past the end, so no partial byte is written.
                if (byteIdx < 32) {
                    address[byteIdx] = BITMASK[bitIdx];
                }
            }
        } else // IPv4
        {
            if (nm.indexOf('.') < 0) {
                throw new IllegalArgumentException("Invalid IPAddressName " + name);
            }

            int j = nm.indexOf('/');
            if (j < 0) // IPv4 address only
            {
                address = getIPv4Address(nm);
            } else // IPv4 address and subnet
            {
                address = new byte[8];
                byte[] ip = getIPv4Address(nm.substring(0, j));
                byte[] mask = getIPv4Address(nm.substring(j + 1));

                if ((ip == null) || (mask == null)) {
                    throw new IllegalArgumentException("Invalid IPAddressName " + name);
                }

                System.arraycopy(ip, 0, address, 0, 4);
                System.arraycopy(mask, 0, address, 4, 4);
            }
        }
    }

    /**
     * Gets IPv4 address.
     * @param ip string value of <CODE>ip</CODE> will be used to create a byte array. 
     */
    private static byte[] getIPv4Address(String ip) throws IllegalArgumentException {
        StringTokenizer stk = new StringTokenizer(ip, ".");
        // StringTokenizer skips empty tokens, so "1..2.3" counts 3 tokens and is rejected.
        int n = stk.countTokens();
        if (n != 4) // IPv4
        {
            throw new IllegalArgumentException("Invalid IPv4 address : " + ip);
        }

        byte[] ret = new byte[4];

        for (int i = 0; i < 4; i++) {
            String tk = stk.nextToken();

            try {
                ret[i] = (byte) Integer.parseInt(tk, 10);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("Invalid IPv4 address : " + ip);
            }
        }

        return ret;
    }

    /**
     * Gets internal fragement as a byte array.
     * @param addr the byte array will contain ip fragment.
     * @param offset where byte array starts.
     * @param ipfrag the ip fragment like xxx:xxx:~:xxx. 
     */
    private static int getIPv6Frag(byte[] addr, int offset, String ipfrag) throws IllegalArgumentException {
        // Returns the bytes written, two per hex group, e.g. "2001:db8" writes 4. An empty string
        // writes 0, which covers "::" at either end.
        int bytes = 0;

        int i = 0;
        int bIdx = offset;
        while (i < ipfrag.length()) {
            //
            // Gets at least one hexdecimal number like 'AB8F'.
            int j = ipfrag.indexOf(':', i);
            String frag;
            if (j < 0) {
                frag = ipfrag.substring(i);
            } else {
                frag = ipfrag.substring(i, j);
            }

            //
            // Converts an octet from a hexdecimal number and adds to an array.
            int k = Integer.parseInt(frag, 16);
            // Each group must fit in 16 bits.
            if (k > 0xFFFF) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + ipfrag);
            }
            addr[bIdx++] = (byte) (k >>> 8); // 상위 바이트 저장
            addr[bIdx++] = (byte) (k & 0xFF); // 하위 바이트 저장
            bytes += 2;
            i = (j < 0) ? ipfrag.length() : j + 1;
        }

        return bytes;
    }

    /**
     * Gets IPv6 address.
     * @param ip string value of <CODE>ip</CODE> will be used to create a byte array.
     */
    private static byte[] getIPv6Address(String ip) throws IllegalArgumentException {
        byte[] addr = new byte[16];
        boolean compressed = false;

        int l_s = 0;
        // Groups left of "::" are written from byte 0. Groups right of it are right-aligned at the
        // end, with zeros between. For "fe80::1", bytes 0–1 come from "fe80" and bytes 14–15 from
        // "1".
        int l_e = ip.indexOf("::");
        if (l_e < 0) {
            // Without "::", exactly eight groups (16 bytes) are required.
            if (getIPv6Frag(addr, 0, ip) != 16) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + ip);
            }
        } else {
            int r_s = l_e + 2;

            // "::" 가 두개 이상 쓰여지는 것을 방지한다.
            if (ip.indexOf("::", r_s) >= 0) {
                throw new IllegalArgumentException("Invalid IPv6 address : " + ip);
            }

            // "::" 앞의 토큰을 저장한다.
            String left = ip.substring(l_s, l_e);
            int len = getIPv6Frag(addr, 0, left);
            //
            // :: 다음에 나온 토큰은 끝쪽으로 붙고 나머지는 0으로 채워진다
            byte[] rightBytes = new byte[16 - len];
            String right = ip.substring(r_s);
            len = getIPv6Frag(rightBytes, 0, right);
            if (len > 0) {
                // Right-aligned: the right-hand groups end at byte 15.
                System.arraycopy(rightBytes, 0, addr, 16 - len, len);
            }
        }

        return addr;
    }

    /**
     * Checks to see if the specified object is equal to this object.
     * This will return true iff the two IPAddressName have the same constraint.
     *
     * @param obj the object to be compared
     * @return true iff the specified object is equal to this object
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof IPAddressName)) {
            return false;
        }

        IPAddressName other = (IPAddressName) obj;

        byte[] oip = other.getBytes();

        if ((oip == null) && (address == null)) {
            return true;
        }

        if ((oip == null) || (address == null)) {
            return false;
        }

        // Different lengths never match, including a plain address against a subnetted one of the
        // same family.
        if (address.length != oip.length) {    // IPv4 <> IPv6
            return false;
        }
        //
        // If this IP address is subneted.
        if ((address.length == 8) || (address.length == 32)) {
            int l = address.length / 2;
            byte[] thisAddr = new byte[l];
            byte[] thatAddr = new byte[l];

            for (int j = 0; j < l; j++) {
                thisAddr[j] = (byte) (address[j] & address[j + l]);
                thatAddr[j] = (byte) (oip[j] & oip[j + l]);

                if (thisAddr[j] != thatAddr[j]) {
                    return false;
                }
            }
            //
            // 서브넷 까지는 일치하는 데, 마스크가 다른 경우를 방지하기 위함.
            for (int k = l; k < address.length; k++) {
                if (address[k] != oip[k]) {
                    return false;
                }
            }

            return true;
        }

        //
        //	두개가 서브넷을 갖고 있지 않을때는 주소 전체를 비교한다.

        return Arrays.equals(address, oip);
    }

    /**
     * Returns name type.
     * @return type of this name.
     */
    public int getType() {
        return GeneralName.IP;
    }

    /**
     * Returns ip address
     * @return ip in the format of a byte array of big-endian byte order.
     * @see #getName()
     */
    public byte[] getBytes() {
        // Returns the stored array itself, so changing it changes this name.
        return address;
    }

    /**
     * Returns the IP address as text.
     * If it has a subnet mask, the mask is appended after a '/';
     * for IPv6 the mask is given as a number of bits.
     * @return text form of IP.
     */
    public String getName() {
        // IPv6 groups print in hex without leading zeros or "::" compression, e.g.
        // "fe80:0:0:0:0:0:0:1". An IPv6 mask prints as a prefix length; an IPv4 mask prints
        // dotted.
        String s = "";

        if (address == null) {
            s = "<root ip address space>";
        } else if ((address.length == 4) || (address.length == 8)) // IPv4
        {
            //
            // The ip address must be the first four bytes of address.
            s = (address[0] & 0xFF) + "." + (address[1] & 0xFF) + "." + (address[2] & 0xFF) + "." + (address[3] & 0xFF);

            if (address.length == 8) {
                s += "/" + (address[4] & 0xFF) +
                        "." + (address[5] & 0xFF) +
                        "." + (address[6] & 0xFF) +
                        "." + (address[7] & 0xFF);
            }
        } else if ((address.length == 16) || (address.length == 32)) // IPv6
        {
            int i = address.length;
            for (int j = 0; j < 8; j++) {
                int k = ((address[j * 2] & 0xFF) << 8) + (address[(j * 2) + 1] & 0xFF);
                String octs = Integer.toHexString(k);
                if (octs.length() > 4) {
                    octs = octs.substring(octs.length() - 4, octs.length());
                }
                String delim;
                if (j == 7) {
                    // After the eighth group, a '/' introduces the prefix length only for the
                    // 32-byte form.
                    delim = (i == 16) ? "" : "/";
                } else {
                    delim = ":";
                }

                s += octs + delim;
            }

            if (i == 32) {
                int bits = 0;

                for (int j = 16; j < 32; j++) {
                    // Counting stops at the first byte that isn't 0xFF. That byte adds its BITMASK
                    // index, or nothing if it isn't in the table.
                    if (address[j] == (byte) 0xFF) {
                        bits += 8;
                    } else {
                        for (int k = 0; k < 8; k++) {
                            if (address[j] == BITMASK[k]) {
                                bits += k;
                                break;
                            }
                        }
                        break;
                    }
                }

                s += bits + "";
            }
        } else {
            throw new IllegalArgumentException("Invalid length " + address.length);
        }

        return s;
    }

    /**
     * Return a hash code value for this object.
     * @return  a hash code value for this object.
     */
    public int hashCode() {
        // Subnetted forms hash the masked network part and the raw mask, the same parts equals
        // compares, so equal names hash alike. Each byte is weighted by its index.
        int i = 0;

        if (address == null) {
            return i;
        }

        int l = ((address.length == 8) || (address.length == 32)) ? address.length / 2 : 0;
        for (int j = 0; j < address.length; j++) {
            int b = (j < l) ? (address[j] & address[j + l]) : address[j];
            i += b * j;
        }

        return i;
    }

    /**
     * Compares the given name with this name for name constraint processing.<p>
     * 서브넷을 갖는 것들 끼리의 관계를 하위서브넷로 취급하므로 관계로 결정된다.<br>
     * It can return the following values.<br>
     * (1) -1: input name is different type from name. <br>
     * (2) 3: input name is different from name. <br>
     * (3) 1: input name is wider than name. <br>
     * (4) 2: input name is narrower than name. <br>
     * (5) 0: input name matches name. <br>
     * @param to the general name which want to match this object's name.
     */
    public int constrains(GeneralNameInterface to) throws UnsupportedOperationException {
        int ret = -1;

        if (to == null) {
            ret = -1;
        } else if (to.getType() != GeneralName.IP) {
            ret = -1;
        } else if (equals((IPAddressName) to)) {
            ret = 0;
        } else {
            byte[] oip = ((IPAddressName) to).getBytes();

            // A null (root) name on either side decides the result before any lengths are
            // examined.
            if (oip == null) {
                ret = 1;
            } else if (address == null) {
                ret = 2;
            } else if ((oip.length == 4) && (address.length == 4)) {    // IPv4 and no subset
                ret = 3;
            } else if (((oip.length == 8) && (address.length == 8)) ||    // IPv4 and subset
                    ((oip.length == 32) && (address.length == 32))) // IPv6 and subset
            {
                // f1 stays true when every bit of this mask is in the other mask and both
                // addresses agree under this mask; f2 is the same with the roles swapped. f3 and
                // f4 record whether this or the other address has bits set outside its own mask.
                boolean f1 = true;
                boolean f2 = true;
                boolean f3 = false;
                boolean f4 = false;
                int l = address.length / 2;
                for (int j = 0; j < l; j++) // subnet < from
                {
                    byte AM = (address[l + j]);
                    byte OM = (oip[l + j]);
                    byte AA_AM = (byte) (address[j] & AM);
                    byte AA_OM = (byte) (address[j] & OM);
                    byte OA_AM = (byte) (oip[j] & AM);
                    byte OA_OM = (byte) (oip[j] & OM);
                    byte AM_OM = (byte) (AM & OM);

                    if (AA_AM != address[j]) f3 = true;
                    if (OA_OM != oip[j]) f4 = true;

                    if ((AM_OM != AM) || (AA_AM != OA_AM)) f1 = false;    // This is not wider

                    if ((AM_OM != OM) || (OA_OM != AA_OM)) f2 = false;    // This is not narrower
                }

                // The host-bit flags are checked before f1 and f2: if both sides have host bits
                // the result is 0, and if only one side does, that side alone decides.
                if (!f3 && !f4) {
                    if (f1) {
                        ret = 1;
                    } else if (f2) {
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                } else if (f3 && f4) {
                    ret = 0;
                } else if (f3) {
                    ret = 2;
                } else {
                    ret = 1;
                }
            } else if ((oip.length == 8) || (oip.length == 32)) // IPv4 or IPv6 and subset
            {
                int i = 0;
                int l = oip.length / 2;
                for (; (address.length == l) && (i < l); i++) {    // else address families differ
                    if ((address[i] & oip[l + i]) != oip[i])
                        break;
                }

                if (i == l) {
                    ret = 2;
                } else {
                    ret = 3;
                }
            } else if ((address.length == 8) || (address.length == 32)) // IPv4 or IPv6 and subset
            {
                // Mirror of the branch above with the roles swapped; a match gives 1.
                int i = 0;
                int l = address.length / 2;
                for (; (oip.length == l) && (i < l); i++) {    // else address families differ
                    if ((oip[i] & address[l + i]) != address[i])
                        break;
                }

                if (i == l) {
                    ret = 1;
                } else {
                    ret = 3;
                }
            } else    // no subnet on either side
            {
                // Reached, for example, by a plain IPv4 address against a plain IPv6 address.
                ret = 3;
            }
        }

        return ret;
    }


    public int subtreeDepth() throws UnsupportedOperationException {
        // GeneralName.equals catches UnsupportedOperationException only around constrains, not
        // around this method.
        throw new UnsupportedOperationException("subtreeDepth() not defined for IPAddressName");
    }

    /**
     * Returns the text form of this name.
     * @return an expression of this object as string form.
     */
    public String toString() {
        return toString(false, false);
    }

    public String toString(boolean can) {
        return toString(can, false);
    }

    /**
     * Returns the text form of this name, prefixed with "IP: " if <CODE>withType</CODE> is true.
     */
    public String toString(boolean can, boolean withType) {
        // The can flag has no effect here. getName throws IllegalArgumentException for any length
        // other than 4, 8, 16 or 32.
        String ret = getName();

        if (withType) {
            ret = "IP: " + ret;
        }

        return ret;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        // Writes the raw bytes, mask included; GeneralName supplies the [7] implicit tag.
        enc.encodeOctetString(address);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        address = dec.decodeOctetString();

        // Only 4, 8, 16 and 32 byte values are accepted. Others throw IllegalArgumentException,
        // not ASN1Exception.
        if ((address.length == 4) || (address.length == 8) || // IPv4
                (address.length == 16) || (address.length == 32)) //IPv6
        {
            return;
        }

        throw new IllegalArgumentException("Invalid IP address bytes");
    }
}
