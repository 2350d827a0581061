/*
 * Reads BER tag-length-value elements from a byte stream and turns them into Java values. Each
 * decodeX method reads the header with decodeTagAndLength into shared fields and then checks it
 * with checkTag. A pushback stream lets the peek methods read a few header octets and unread them.
 * readOctets tracks the net number of octets consumed, which marks where a definite-length
 * constructed value ends. Each SEQUENCE, SET or explicit tag pushes a DecStatus onto currStack,
 * and the caller passes the returned depth to endOf to detect and pop the end of that level.
 */
package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Decoder class for BER
 * 
 * @see com.lordara.asn1.ASN1Decoder
 */
public class BERDecoder extends ASN1Decoder {
    /**
     * Has room for 8 unread octets, which limits how far the peek methods can look ahead before
     * unreading.
     */
    protected PushbackInputStream input;
    /**
     * Set from bit 0x20 of the last identifier octet read.
     */
    protected boolean constructed;
    /**
     * Content length from the last decoded header, or -1 for indefinite length.
     */
    protected int valueLength;
    /**
     * The whole single identifier octet of the last header, class and constructed bits included;
     * only one identifier octet is ever read.
     */
    protected int tag;
    /**
     * Identifier octet set by nextIsImplicit for the next element; 0 means none is pending.
     */
    protected int implicitTag;
    /**
     * Holds one DecStatus per open constructed value; its size is the depth handed back to callers
     * and later passed to endOf.
     */
    protected Stack currStack;
    protected int stackPos;
    /**
     * Net count of octets taken from the stream: every read or skip adds to it and every pushBack
     * subtracts one, so it always gives the current stream position.
     */
    protected int readOctets;
    /**
     * When true, any 0x80 length octet raises an exception instead of being decoded.
     */
    protected boolean forbidIndef = false;

    public static final int DEFAULT_STACK_CHUNK_SIZE = 64;

    /**
     * Leading prefixes of this pattern parse GeneralizedTime: 12 characters use yyyyMMddHHmm, 14
     * use yyyyMMddHHmmss and 18 add .SSS.
     */
    private static final String genTimeFormat = "yyyyMMddHHmmss.SSSZ";

    /**
     * Constructs BERDecoder with input stream
     * 
     * @param is
     *            the input stream
     */
    public BERDecoder(InputStream is) {
        // readOctets counts from wherever the given stream is positioned now.
        input = new PushbackInputStream(new BufferedInputStream(is), 8);
        readOctets = 0;
        currStack = new Stack();
        implicitTag = 0;
    }

    /**
     * Constructs BERDecoder with byte array
     * 
     * @param buf
     *            raw data to be decoded
     */
    public BERDecoder(byte[] buf) {
        this(buf, 0, buf.length);
    }

    /**
     * Constructs BERDecoder with byte array and offset
     * 
     * @param buf
     *            the data to be decoded
     * @param start
     *            index to data
     * @param len
     *            length to be decoded
     */
    public BERDecoder(byte[] buf, int start, int len) {
        // Only len bytes from start are visible, so reading past them reports end of stream.
        ByteArrayInputStream decodeInStream = new ByteArrayInputStream(buf, start, len);
        input = new PushbackInputStream(new BufferedInputStream(decodeInStream), 8);
        readOctets = 0;
        currStack = new Stack();
        implicitTag = 0;
    }

    /**
     * Checks whether indefinite length allowed
     * 
     * @return true if allowed, false if not
     */
    public boolean IndefiniteLengthAllowed() {
        return !forbidIndef;
    }

    /**
     * Sets whether indefinite length is allowed to be decoded
     * 
     * @param a
     *            <code>true</code> if allowed, <code>false</code> if not
     */
    public void allowIndefiniteLength(boolean a) {
        forbidIndef = !a;
    }

    /**
     * Joins big-endian byte pairs into UTF-16 chars. The cast sign-extends the high byte, but the
     * final char cast keeps only 16 bits, so the bytes 0x90 0x41 give char 0x9041.
     */
    private char[] byteArrayToCharArray(byte[] pair, int start, int len) {
        char[] ret = new char[len / 2];
        int i;
        int j;
        for (i = start, j = 0; i < start + len; i += 2, j++) {
            ret[j] = (char)pair[i];
            ret[j] = (char)((ret[j] << 8) | ((char)pair[i + 1] & (char)0xff));
        }
        return ret;
    }

    /**
     * Compares the current tag with the expected identifier octet, or with the pending implicit
     * tag when there is one. For example, after nextIsImplicit(0x81), decodeSequence expects 0x30,
     * so the implicit tag becomes 0xA1 and the tag read must be 0xA1.
     */
    protected boolean checkTag(int expectedTag) throws ASN1Exception {
        // A constructed expected tag makes the implicit tag constructed too.
        if ((expectedTag & 0x20) != 0 && implicitTag != 0) {
            implicitTag |= 0x20;
        }
        if (implicitTag != 0) {
            // the implicit tag replaces the expected one
            if (implicitTag != tag) {
                throwASN1Exception("Invalid Tag Implicit Tag required");
            }
        } else {
            if (tag != expectedTag) {
                throwASN1Exception("Invalid Tag");
            }
        }

        // Cleared only after a match, so an implicit tag is used up by the element it was set for.
        implicitTag = 0;

        return true;
    }

    /**
     * Returns the complete next element, header included, as raw bytes; getTLVLength only peeks,
     * so the header is still in the stream when the bytes are copied.
     */
    public ASN1Any decodeAny() throws ASN1Exception {
        ASN1Any any = null;
        byte[] b = null;
        int tlvLen = getTLVLength();

        if (tlvLen == -1) {
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
            // An indefinite-length element has no total length up front, so its bytes are
            // collected by walking its nested elements.
            any = new ASN1Any(decodeAnyAsByteArray());
        } else {
            b = getOctets(tlvLen);
            any = new ASN1Any(b);
        }

        return any;
    }

    public byte[] decodeAnyAsByteArray() throws ASN1Exception {
        byte ret[] = null;
        byte curr[];

        int tlvLen = getTLVLength();
        if (tlvLen == -1) { // INDEF Encoding
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }

            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            try {
                // Copies the outer tag octet and its 0x80 length octet; count is the number of
                // indefinite levels still open.
                curr = getOctets(2);
                bo.write(curr);
                int count = 1;
                int i0;
                int i1;

                while (count > 0) {
                    // Two zero octets form an end-of-contents marker; anything else starts a
                    // nested element and is unread so that its header can be measured.
                    i0 = getOctet();
                    i1 = getOctet();

                    if (i0 != 0 || i1 != 0) {
                        pushBack(i1);
                        pushBack(i0);

                        tlvLen = getTLVLength();
                        // A nested indefinite element opens another level; only its two header
                        // octets are copied here, and its contents follow in later passes of the
                        // loop.
                        if (tlvLen == -1) {
                            curr = getOctets(2);
                            bo.write(curr);

                            count++;
                        } else {
                            curr = getOctets(tlvLen);
                            bo.write(curr);

                            // count didn't change
                        }
                    } else {
                        // Inner end-of-contents markers are copied; the marker that brings count
                        // to zero is consumed but not written, so 30 80 04 01 41 00 00 yields 30
                        // 80 04 01 41.
                        if (--count > 0) {
                            bo.write(i0);
                            bo.write(i1);
                        }
                    }
                }

                bo.close();
            } catch (IOException e) {
                throwASN1Exception(e.toString());
            }

            ret = bo.toByteArray();
        } else {
            ret = getOctets(tlvLen);
        }
        return ret;
    }

    public String decodeBMPString() throws ASN1Exception {
        String ret = null;

        decodeTagAndLength();

        checkTag(30);

        try {
            // Each character takes two octets, so valueLength octets give valueLength / 2 chars.
            ret = new String(byteArrayToCharArray (getOctets(valueLength), 0, valueLength));
        } catch (Exception e) {
            throwASN1Exception (e, e.getMessage());
        }
        return ret;
    }

    public ASN1BitString decodeBitString() throws ASN1Exception {
        int unused;
        byte[] data;

        decodeTagAndLength();

        checkTag(3);

        // The first content octet gives the number of unused bits in the last data octet, so the
        // bit data itself is valueLength - 1 octets.
        unused = getOctet();

        data = getOctets(valueLength - 1);

        return new ASN1BitString(unused, data);
    }

    public boolean decodeBoolean() throws ASN1Exception {
        boolean ret = false;

        decodeTagAndLength();

        checkTag(1);

        // Every content octet is read so the stream stays aligned; any nonzero octet makes the
        // result true.
        for (int i = 0; i < valueLength; i++) {
            if (getOctet() != 0) {
                ret = true;
            }
        }

        return ret;
    }

    public int decodeChoice(int[] tags) throws ASN1Exception {
        // The tag is only peeked, so the chosen alternative is then decoded from the same header;
        // a return of 0 means no listed tag matched.
        int t = peekNextTag();

        for (int i = 0; i < tags.length; i++) {
            if (t == tags[i]) {
                return t;
            }
        }

        return 0; // special case
    }

    public int decodeEnumeration() throws ASN1Exception {
        byte b[] = null;

        decodeTagAndLength();

        checkTag(10);

        b = getOctets(valueLength);
        // BigInteger reads the octets as big-endian two's complement, and intValue keeps the low
        // 32 bits, so a single FF gives -1.
        return new BigInteger(b).intValue();
    }

    /**
     * The explicit wrapper is constructed, so 0x20 is added to the given identifier octet; the
     * returned depth identifies this level for endOf.
     */
    public int decodeExplicit(int tagNumber) throws ASN1Exception {
        decodeTagAndLength();

        checkTag(tagNumber | 0x20);

        // Have to dig into one level deep
        push();

        return currStack.size();
    }

    /**
     * Drops any pending implicit tag and the last tag read.
     */
    protected void decodeFinishing() {
        implicitTag = 0;
        tag = 0;
    }

    public Date decodeGeneralizedTime() throws ASN1Exception {
        String timeString;
        String format;

        Date ret = null;

        decodeTagAndLength();

        checkTag(24);

        timeString = new String(getOctets(valueLength));

        int fracPos = 0;

        DateFormat formatter = null;

        // Chooses where the date-time digits end from the total length: 13 covers minutes plus Z,
        // 15 adds seconds, 17 and 18 carry one or two fraction digits, and 19 is either seconds
        // with a ±hhmm offset or three fraction digits with Z.
        switch (timeString.length()) {
        case 13:
            fracPos = 12;
            break;
        case 15:
            fracPos = 14;
            break;
        case 17:
            fracPos = 16;
            break;
        case 18:
            fracPos = 17;
            break;
        case 19:
            fracPos = (timeString.charAt(14) == '+' || timeString.charAt(14) == '-') ? 14 : 18;
           break;
        default:
            // throwASN1Exception always throws, so fracPos is never used while still 0.
            throwASN1Exception("Invalid GeneralizedTime Encoding");
        }

        try {
            // Fractions are padded to three digits so that SSS reads milliseconds: .5 becomes .500
            // and gives 500 ms. The pattern prefix then matches timeP's length of 12, 14 or 18.
            String timeP = timeString.substring(0, fracPos);
            if (fracPos > 15) // fraction digits are tenths, hundredths, thousandths
                timeP = (timeP + "00").substring(0, 18);
            format = genTimeFormat.substring(0, timeP.length());

            formatter = new SimpleDateFormat(format);

            TimeZone zone;
            int zonePos;

            // A Z means UTC; otherwise a ±hhmm offset becomes a custom zone id, so +0130 gives
            // GMT+01:30.
            if (timeString.indexOf('Z') != -1) {
                zone = TimeZone.getTimeZone("GMT");
            } else {
                zonePos = timeString.indexOf('+');

                if (zonePos == -1) {
                    zonePos = timeString.indexOf('-');
                    if (zonePos == -1) {
                        throwASN1Exception("Invalid GeneralizedTime Encoding");
                    }
                }

                String id = new String("GMT"
                        + timeString.substring(zonePos, zonePos + 3));
                id += ":" + timeString.substring(zonePos + 3, zonePos + 5);

                zone = TimeZone.getTimeZone(id);
            }

            formatter.setTimeZone(zone);
            // timeP holds no zone suffix; the zone is applied only through setTimeZone.
            ret = formatter.parse(timeP);

        } catch (ParseException e) {
            throwASN1Exception(e);
        }

        return ret;
    }

    public String decodeIA5String() throws ASN1Exception {
        return decodeString(22);
    }

    public BigInteger decodeInteger() throws ASN1Exception {
        byte b[] = null;

        decodeTagAndLength();

        checkTag(2);

        b = getOctets(valueLength);
        return new BigInteger(b);
    }

    public int decodeIntegerAsInt() throws ASN1Exception {
        return decodeInteger().intValue();
    }

    public long decodeIntegerAsLong() throws ASN1Exception {
        return decodeInteger().longValue();
    }

    public void decodeNull() throws ASN1Exception {

        decodeTagAndLength();
        checkTag(5);

    }

    public String decodeNumericString() throws ASN1Exception {
        return decodeString(18);
    }

    /**
     * The content octets are handed to ASN1OID to decode.
     */
    public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
        ASN1OID oidobj = new ASN1OID();

        decodeTagAndLength();
        checkTag(6);

        byte[] b = getOctets(valueLength);

        oidobj = new ASN1OID();
        oidobj.decode(b);

        return oidobj;
    }

    public byte[] decodeOctetString() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(4);

        return getOctets(valueLength);
    }

    public String decodePrintableString() throws ASN1Exception {
        return decodeString(19);
    }

    /**
     * 48 is 0x30, SEQUENCE with the constructed bit. The members are not read here; callers decode
     * them and then pass the returned depth to endOf.
     */
    public int decodeSequence() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(48);

        push();

        return currStack.size();
    }

    public int decodeSequenceOf() throws ASN1Exception {
        return decodeSequence();
    }

    /**
     * 49 is 0x31, SET with the constructed bit; as with sequences, the returned depth is meant for
     * endOf.
     */
    public int decodeSet() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(49);

        push();

        return currStack.size();
    }

    public int decodeSetOf() throws ASN1Exception {
        return decodeSet();
    }

    /**
     * Converts the octets with the platform default charset; the IA5, Numeric, Printable and T61
     * readers share it by passing their universal tag.
     */
    protected String decodeString(int ASN1StringType) throws ASN1Exception {
        String ret = null;

        decodeTagAndLength();

        checkTag(ASN1StringType);

        ret = new String(getOctets(valueLength));

        return ret;
    }

    public String decodeT61String() throws ASN1Exception {
        return decodeString(20);
    }

    /**
     * Reads one identifier octet and then the length. 0x80 means indefinite (-1), 0x81 to 0xFF
     * give the count of big-endian length octets that follow, and smaller values are the length
     * itself, so 82 01 F4 gives 500.
     */
    protected boolean decodeTagAndLength() throws ASN1Exception {
        tag = getOctet();
        if ((tag & 0x20) != 0) {
            constructed = true;
        } else {
            constructed = false;
        }

        int len = getOctet();

        if (len == 0x80) { // INDEF Encoding
            valueLength = -1;

            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
        } else if ((len & 0x80) != 0) { // Long Form Length.
            valueLength = 0;
            int end = len & 0x7f;

            for (int i = 0; i < end; i++) {
                int octet = getOctet();

                valueLength <<= 8;
                valueLength |= octet;
            }

            return true;
        } else { // Short Form Length.
            valueLength = len;
        }
        return true;

    }

    public Date decodeUTCTime() throws ASN1Exception {
        String timeString;
        String format;

        Date ret = null;

        decodeTagAndLength();
        checkTag(23);
        timeString = new String(getOctets(valueLength));

        SimpleDateFormat formatter = null;
        try {
            String timeP;

            // seconds are present when the 11th character is a digit ('0'..'9')
            if (timeString.charAt(10) >= 0x30 && timeString.charAt(10) <= 0x39) {
                timeP = timeString.substring(0, 12);
                format = "yyMMddHHmmss";
            } else {
                timeP = timeString.substring(0, 10);
                format = "yyMMddHHmm";
            }

            // The two-digit year is resolved by SimpleDateFormat's yy rule, relative to the
            // current time; the zone is derived as for GeneralizedTime.
            formatter = new SimpleDateFormat(format);

            java.util.TimeZone zone = null;

            int zonePos;

            if (timeString.indexOf('Z') != -1) {
                zone = TimeZone.getTimeZone("GMT");
            } else {
                zonePos = timeString.indexOf('+');

                if (zonePos == -1)
                    zonePos = timeString.indexOf('-');

                if (zonePos != -1) {
                    String id = new String("GMT"
                            + timeString.substring(zonePos, zonePos + 3));
                    id += ":" + timeString.substring(zonePos + 3, zonePos + 5);

                    zone = TimeZone.getTimeZone(id);
                } else {
                    throwASN1Exception("Invalid UTCTime Encoding");
                }
            }

            formatter.setTimeZone(zone);
            ret = formatter.parse(timeP);
            return ret;

        } catch (ParseException e) {
            throwASN1Exception(e);
        }

        return ret;
    }

    public String decodeUTF8String() throws ASN1Exception {
        String ret = null;

        decodeTagAndLength();

        checkTag(12);

        try {
            // UTF8 is the JDK's alias for UTF-8.
            ret = new String(getOctets(valueLength), "UTF8");
        } catch (Exception e) {
            throwASN1Exception (e, e.getMessage());
        }
        return ret;
    }

    /**
     * At the depth given by stack, returns true and pops the level once the innermost open value
     * has ended; at any other depth it returns false without reading anything.
     */
    public boolean endOf(int stack) throws ASN1Exception {
        return endOf(stack, true);
    }

    /**
     * When always is false the check is only a peek: end-of-contents octets are unread and the
     * level stays on the stack. nextIsOptional and nextIsDefault rely on this to see that no
     * further members follow.
     */
    private boolean endOf(int stack, boolean always) throws ASN1Exception {
        if (currStack.size() != stack)
            return false;

        DecStatus st = (DecStatus)currStack.peek();

        // An indefinite value ends at two zero octets, which are consumed only when always is
        // true.
        if (st.isIndefinite()) { // tag indef
            int n0, n1;

            n0 = getOctet();
            n1 = getOctet();

            if (n0 != 0 || n1 != 0) {
                pushBack(n1);
                pushBack(n0);

                return false;
            }

            if (!always) {
                pushBack(n1);
                pushBack(n0);

                return true;
            }

        } else {
            // For a definite value, the stored DecStatus is asked whether readOctets has reached
            // its end.
            if (!st.isEnd(readOctets)) {
                return false;
            }
        }

        if (always)
            currStack.pop();

        return true;

    }

    /**
     * Returns the octet as 0 to 255 and counts it; the end of the stream raises an exception
     * instead of returning -1.
     */
    protected int getOctet() throws ASN1Exception {
        int ret = 0;

        try {
            ret = input.read();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ASN1Exception(e);
        }

        if (ret < 0) {
            throwASN1Exception("EOS");
        }

        readOctets++;
        return ret;
    }

    /**
     * read may deliver fewer bytes than requested, so this loops until len octets have arrived and
     * fails with EOS if the stream ends first.
     */
    protected byte[] getOctets(int len) throws ASN1Exception {
        byte[] ret = new byte[len];

        int readLen = 0;

        try {
            int start = 0;
            while (len > 0) {
                readLen = input.read(ret, start, len);
                if (readLen < 0) {
                    throwASN1Exception("EOS");
                }
                start += readLen;
                len -= readLen;

                readOctets += readLen;
            }
        } catch (IOException e) {
            throwASN1Exception(e);
        }

        return ret;
    }

    /**
     * Gives the size of the next element including its header, without consuming anything, or -1
     * for indefinite length. For 30 82 01 00 the value off is 3, giving 1 + 3 + 256 = 260.
     */
    public int getTLVLength() throws ASN1Exception {
        int len = 0;
        int valLen = 0; // value length
        int off = 0; // octets taken by the length field

        valLen = peekNextValueLength();

        if (valLen == -1) {
            return valLen;
        }

        // 1 byte space for tag
        // length: definite short or definite long, as encoded
        int t = getOctet();
        // Re-reads the tag and the first length octet only to size the length field; they are
        // unread in reverse order, so the stream is left unchanged.
        int tl = getOctet();
        pushBack(tl);
        pushBack(t);
        if ((tl & 0x80) != 0) {
            off = 1 + (tl & 0x7f);
        } else {
            off = 1;
        }

        len = 1 + off + valLen;

        return len;
    }

    /**
     * BER decoding here does not check alphabet constraints; the call has no effect.
     */
    public void nextHasAlphabetConstraint(String alphabet)
            throws ASN1Exception {
        return;
    }

    /**
     * Size constraints are not checked either; the call has no effect.
     */
    public void nextHasSizeConstraints(long min, long max) throws ASN1Exception {
        return;
    }

    /**
     * Returns true when the element is absent and the default applies: either the enclosing value
     * has ended, or the next identifier octet matches neither tag nor tag with 0x20. The peeked
     * octet is always unread.
     */
    public boolean nextIsDefault(int tag) throws ASN1Exception {
        if (!currStack.empty() && endOf(currStack.size(), false))
            return true;

        int n = getOctet();

        // SEQUENCE and SET are always encoded constructed
        if (tag == 0x10 || tag == 0x11) {
            tag |= 0x20;
        }

        // After the mapping, 0x10 is compared as 0x30, and a primitive or constructed form of any
        // other tag counts as present.
        if (n == tag) {
            pushBack(n);
            return false;
        } else if (n == (tag | 0x20)) {
            pushBack(n);
            return false;
        }

        pushBack(n);
        return true;
    }

    /**
     * Stores the full identifier octet expected for the next element; checkTag uses it and then
     * clears it.
     */
    public void nextIsImplicit(int tag) throws ASN1Exception {
        implicitTag = tag;

        return;
    }

    /**
     * Makes the same test as nextIsDefault, except that tag 0 accepts any next element as present.
     */
    public boolean nextIsOptional(int tag) throws ASN1Exception {
        if (!currStack.empty() && endOf(currStack.size(), false))
            return true;

        int n = getOctet();

        if (tag == 0x00) {
            pushBack(n);
            return false;
        }

        // SEQUENCE and SET are always encoded constructed
        if (tag == 0x10 || tag == 0x11) {
            tag |= 0x20;
        }

        if (n == tag) {
            pushBack(n);
            return false;
        } else if (n == (tag | 0x20)) {
            pushBack(n);
            return false;
        }

        pushBack(n);

        return true;
    }

    /**
     * Peeks without consuming; bit 0x20 marks a constructed encoding.
     */
    public boolean nextTagConstructed() throws ASN1Exception {
        int tag = peekNextTag();

        return ((tag & 0x20) != 0);
    }

    /**
     * Reads one octet and unreads it, so readOctets ends up unchanged.
     */
    public int peekNextTag() throws ASN1Exception {
        int n = getOctet();

        pushBack(n);

        return n;
    }

    /**
     * Reads the tag, the first length octet and any long-form length octets, then unreads them
     * all. Returns the content length, or -1 when the length octet is 0x80.
     */
    public int peekNextValueLength() throws ASN1Exception {
        int[] octets = new int[6];
        int octetCount = 0;
        int n = 0;
        int f;

        // First 1 or 2 octets. No support for tag number > 30
        f = getOctet();
        octets[octetCount++] = f;
        f = getOctet();
        octets[octetCount++] = f;

        if (octets[1] == 128) // indef
         {
            n = -1;
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
        } else if ((octets[1] & 128) != 0) { // long
            n = 0;
            f = octets[1] & 127;
            for (int i = 0; i < f; i++) {
                octets[octetCount] = getOctet();
                n <<= 8;
                n |= octets[octetCount];

                octetCount++;
            }
        } else {
            n = octets[1];
        }

        // push back tag and length
        for (int i = octetCount - 1; i >= 0; i--) {
            // Unread in reverse so that the tag is read first again.
            pushBack(octets[i]);
        }

        return n;
    }

    /**
     * Records the tag, the content length (-1 if indefinite) and the start position; endOf later
     * checks readOctets against this entry.
     */
    protected void push() {
        // readOctets now points at the start of the value
        DecStatus stat = new DecStatus(tag, valueLength, readOctets);
        currStack.push(stat);
    }

    /**
     * Decrements readOctets to undo the count of the read being reversed; the stream holds at most
     * 8 unread octets.
     */
    protected void pushBack(int n) throws ASN1Exception {
        try {
            input.unread(n);
        } catch (IOException e) {
            e.printStackTrace();
            throwASN1Exception(e);
        }

        readOctets--;

        return;
    }

    /**
     * Unlike the constructors, this wraps the stream without a buffer. It resets the counter, the
     * open levels and the pending implicit tag, and returns its own argument.
     */
    public InputStream setInputStream(InputStream is) {
        InputStream ret = is;

        input = new PushbackInputStream(is, 8);
        readOctets = 0;
        currStack.removeAllElements();

        implicitTag = 0;

        return ret;
    }

    /**
     * Discards the next element. A definite element is skipped by its whole TLV length. For an
     * indefinite one, nested levels are tracked in count as in decodeAnyAsByteArray, and the
     * closing end-of-contents marker is consumed too.
     */
    public void skipNextTag() throws ASN1Exception {
        long len;

        len = getTLVLength();

        int i0, i1;
        int count;

        try {
            if (len == -1) {
                count = 0;
                sureSkip(2);
                count++;
                while (count > 0) {
                    i0 = getOctet();
                    i1 = getOctet();

                    if (i0 != 0 || i1 != 0) {
                        pushBack(i1);
                        pushBack(i0);

                        len = getTLVLength();
                        if (len == -1) {
                            sureSkip(2);
                            count++;
                        } else {
                            sureSkip(len);
                        }
                    } else {
                        count--;

                    }
                }
            } else {
                sureSkip(len);
            }
        } catch (IOException e) {
            throw new ASN1Exception (e);
        }

        return;
    }

    /**
     * skip may skip fewer bytes, or none, without the stream having ended. When it returns 0, a
     * single read decides: -1 raises EOFException, otherwise that one byte counts as skipped.
     */
    private void sureSkip(long len) throws IOException {
        for (long remain = 0; len > 0; len -= remain) {
            remain = input.skip(len);
            if (remain <= 0) {
                if (input.read() < 0) {
                    throw new EOFException("EOS");
                }
                remain = 1;
            }
            readOctets += (int) remain;
        }
    }

    /**
     * Each of these helpers always throws, so code after a call to them is never reached.
     */
    protected void throwASN1Exception(Exception e) throws ASN1Exception {
        throw new ASN1Exception(e);
    }

    protected void throwASN1Exception(Exception e, String message) throws ASN1Exception {
        throw new ASN1Exception(e, message);
    }

    protected void throwASN1Exception(String message) throws ASN1Exception {
        throw new ASN1Exception(message);
    }

    public String toString() {
        return "BER";
    }

}
