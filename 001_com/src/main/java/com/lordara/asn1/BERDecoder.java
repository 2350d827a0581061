package com.lordara.asn1;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;
import java.util.TimeZone;

/**
 * An implementation of the ASN1Decoder for Basic Encoding Rules.
 * 
 * This decoder also acts as Canonical Encoding Rules (CER) and
 * Distinguished Encoding Rules (DER)
 * 
 */
public class BERDecoder extends ASN1Decoder {
    /**
     * Enable flag for INDEF encodings. If true, only definite length encoding
     * is allowed.
     */
    protected boolean forbidIndef = false;

    /* source of the encoded octets */
    protected PushbackInputStream input;

    /** Current open tag is constructed. */
    protected boolean constructed;

    /** Length of current tag's value. In case of INDEF, this value is -1. */
    protected int valueLength;

    /** Current tag. */
    protected int tag;

    /** Next tag's implicitly interpreted tag.	0 is for no interpretation. */
    protected int implicitTag;

    /**
     * A stack to store current decoding status. This status is required to
     * decide that the next tag belongs to the currently processing tag or the
     * parent tag.
     */
    protected Stack currStack;

    /**
     * Current stack position. Since the stack indicates only the parents, so
     * commonly this value is +1 level, in length, upper than the true stack
     * position. Top level has the position 0.
     */
    protected int stackPos;

    /**
     * Current number of read octets. In case of INDEF decoding, the number of
     * read octets is needed to decide the end of the indefinite encoding.
     */
    protected int readOctets;

    /** assumed that almost stack would have only this size of information */
    public final static int DEFAULT_STACK_CHUNK_SIZE = 64;

    /**
     * Constructs a decoder object with the given data array.
     * 
     * @param data
     *                a byte array which contains the encoded data
     */
    public BERDecoder(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Constructs a decoder object with the given data array and specified
     * offset and length information.
     * 
     * @param data
     *                a byte array which contains the encoded data
     * @param offset
     *                The offset of starting point
     * @param len
     *                length of the data array to decode
     */
    public BERDecoder(byte[] data, int offset, int len) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, len);
        // Pushback room of 8 covers the most any peek restores: tag, first length octet and up to
        // four more length octets.
        input = new PushbackInputStream(new BufferedInputStream(bais), 8);
        readOctets = 0;
        currStack = new Stack();
        implicitTag = 0;
    }

    /**
     * Constructs a decoder object from an InputStream.
     * 
     * @param in
     *                an InputStream contains the encoded data
     */
    public BERDecoder(InputStream in) {
        input = new PushbackInputStream(new BufferedInputStream(in), 8);
        readOctets = 0;
        currStack = new Stack();
        implicitTag = 0;
    }

    /**
     * Sets if this decoder supports indefinite encoding type of ASN1BER.
     */
    public void allowIndefiniteLength(boolean allow) {
        // The flag is stored inverted, so the default false allows indefinite length.
        forbidIndef = !allow;
    }

    /**
     * Checks if this decoder supports indefinite encoding type of ASN1BER.
     */
    public boolean IndefiniteLengthAllowed() {
        return !forbidIndef;
    }

    /**
     * Pushes back a byte into buffer.
     */
    protected void pushBack(int b) throws ASN1Exception {
        try {
            input.unread(b);
        } catch (IOException ex) {
            ex.printStackTrace();
            throwASN1Exception(ex);
        }
        // The count is kept equal to the stream position because definite-length endOf checks
        // compare against it.
        readOctets--;
    }

    /**
     * Get a byte from buffer.
     */
    protected int getOctet() throws ASN1Exception {
        int ret = 0;
        try {
            ret = input.read();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new ASN1Exception(ex);
        }
        if (ret < 0) {
            throwASN1Exception("EOS");
        }
        // The count is advanced only after a successful read, so a failed read leaves it
        // unchanged.
        readOctets++;
        return ret;
    }

    /**
     * Get bytes from buffer.
     */
    protected byte[] getOctets(int len) throws ASN1Exception {
        byte[] ret = new byte[len];
        int idx = 0;
        try {
            // read may return fewer octets than asked, so it loops until len octets arrive. A len
            // of 0 returns an empty array.
            while (len > 0) {
                int l = input.read(ret, idx, len);
                if (l < 0) {
                    throwASN1Exception("EOS");
                }
                idx += l;
                len = len - l;
                readOctets += l;
            }
        } catch (IOException ex) {
            throwASN1Exception(ex);
        }
        return ret;
    }

    /* Abstract methods implements */

    /**
     * Returns the rule name.
     * 
     * @return "BER"
     */
    public String toString() {
        return "BER";
    }

    protected void decodeFinishing() {
        // This clears the implicit tag so it cannot carry over to the next value.
        implicitTag = 0;
        tag = 0;
    }

    /**
     * Decoding the next tag and length of the data.
     * 
     * @return true
     * @throws ASN1Exception
     */
    protected boolean decodeTagAndLength() throws ASN1Exception {
        // The tag is kept as the whole identifier octet, with class and constructed bit included.
        // Callers therefore compare against values like 0x30 rather than 0x10.
        tag = getOctet();
        if ((tag & 0x20) != 0) {
            constructed = true;
        } else {
            constructed = false;
        }
        int tl = getOctet();
        // A single 0x80 means indefinite length, recorded as -1. When indefinite lengths are
        // forbidden it throws after setting valueLength.
        if (tl == 0x80) { /* INDEFINITE */
            valueLength = -1;
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
        } else if ((tl & 0x80) != 0) { /*
     			 * LONG FORM
     			 */
            valueLength = 0;
            // In long form the low 7 bits count the length octets that follow, read big-endian.
            // 0x82 0x01 0x00 gives 256.
            int ll = tl & 0x7f;
            for (int i = 0; i < ll; i++) {
                tl = getOctet();
                valueLength = (valueLength << 8) | tl;
            }
            return true;
        } else { /* SHORT FORM */
            valueLength = tl;
        }
        return true;
    }

    /**
     * Checks if the current tag is equal to required. If the implicit tag is
     * given, checks this implicitly interpreted tag.
     */
    protected boolean checkTag(int required) throws ASN1Exception {
        // When the universal type is constructed, such as 0x30, the implicit tag is given the
        // constructed bit too. An implicit [0] of 0x80 is then matched as 0xA0.
        if (((required & 0x20) != 0) && implicitTag != 0) {
            implicitTag |= 0x20;
        }

        if (implicitTag != 0) {
            if (implicitTag != tag) {
                throwASN1Exception("Invalid Tag Implicit Tag required");
            }
        } else {
            if (tag != required) {
                throwASN1Exception("Invalid Tag");
            }
        }
        // An implicit tag applies to one value only and is cleared once it has been checked.
        implicitTag = 0;
        return true;
    }

    /**
     * Decodes a BOOLEAN from the current position.
     * 
     * @return the decoded boolean
     * @throws ASN1Exception
     */
    public boolean decodeBoolean() throws ASN1Exception {
        boolean ret = false;
        decodeTagAndLength();
        checkTag(0x01);
        int remaining = valueLength;
        // Any non-zero content octet makes the value true. Empty content gives false.
        while (remaining > 0) {
            int b = getOctet();
            remaining--;
            if (b != 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Decodes an INTEGER (int) from the current position.
     * 
     * @return the decoded int
     * @throws ASN1Exception
     */
    public int decodeIntegerAsInt() throws ASN1Exception {
        // intValue keeps only the low 32 bits, so a larger INTEGER wraps without error.
        return decodeInteger().intValue();
    }

    /**
     * Decodes an INTEGER (long) from the current position.
     * 
     * @return the decoded long
     * @throws ASN1Exception
     */
    public long decodeIntegerAsLong() throws ASN1Exception {
        return (decodeInteger()).longValue();
    }

    /**
     * Decodes an INTEGER (BigInteger) from the current position.
     * 
     * @return the decoded BigInteger
     * @throws com.lordara.asn1.ASN1Exception
     */
    public BigInteger decodeInteger() throws ASN1Exception {
        BigInteger ret = null;
        decodeTagAndLength();
        checkTag(0x02);
        // The content is read as a big-endian two's-complement number, so 0xFF gives -1 and 0x00
        // 0xFF gives 255.
        ret = new BigInteger(getOctets(valueLength));
        return ret;
    }

    /**
     * Decodes an ENUMERATED from the current position.
     * 
     * @return the decoded int
     * @throws com.lordara.asn1.ASN1Exception
     */
    public int decodeEnumeration() throws ASN1Exception {
        BigInteger en = null;
        decodeTagAndLength();
        checkTag(0x0A);
        en = new BigInteger(getOctets(valueLength));
        return en.intValue();
    }

    /**
     * Decode a NULL from the current position
     * 
     * @throws ASN1Exception
     */
    public void decodeNull() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x05);
    }

    /**
     * Decodes a GeneralizedTime type from the current position.
     * 
     * <p>
     * This method supports only standard form generalized time as follows.
     * <xmp> 
     * GeneralizedTime syntax
     * year - month - day -	hour -
     * minute - second [. fraction ] time zone 
     * %04d %02d %02d %02d %02d %02d[.%03d] Z %+02d%02d
     * </xmp>
     * 
     * The time zone is either Z (GMT) or a signed hour and minute offset.
     */
    public Date decodeGeneralizedTime() throws ASN1Exception {
        Date ret = null;
        decodeTagAndLength();
        checkTag(0x18);
        int tl = 0;
        String timeFormat = null;
        try {
            String dateString = new String(getOctets(valueLength), "ISO8859_1");

            int sfx = dateString.endsWith("Z") ? 1 : 5; // Z or +hhmm/-hhmm
            // The switch value is the length of the text before the zone plus one. A suffix of "Z"
            // has sfx 1 and "+hhmm" or "-hhmm" has sfx 5, so "YYYYMMDDHHMMSSZ" (15 characters) and
            // "YYYYMMDDHHMMSS+hhmm" (19 characters) both give 15 and keep 14 characters. Any other
            // length throws.
            switch (dateString.length() - sfx + 1) {
            case 19:
                tl = 18;
                break; /* YYYYMMDDHHMMSS.FFFZ */
            case 18:
                tl = 17;
                break; /* YYYYMMDDHHMMSS.FFZ */
            case 17:
                tl = 16;
                break; /* YYYYMMDDHHMMSS.FZ */
            case 15:
                tl = 14;
                break; /* YYYYMMDDHHMMSSZ */
            case 13:
                tl = 12;
                break; /* YYYYMMDDHHMMZ */
            default:
                throwASN1Exception("Invalid GeneralizedTime Encoding");
            }
            String shortString = dateString.substring(0, tl);
            // Fraction digits are padded with zeros to three so the SSS field always reads
            // milliseconds. ".5" becomes ".500", and ".25" becomes ".250". At 18 characters the
            // padding is cut off again.
            if (tl > 15) // fraction digits are tenths, hundredths, thousandths
                shortString = (shortString + "00").substring(0, 18);
            // The parse pattern is the prefix of genTimeFormat with the same length as the text.
            // For example, 14 characters give "yyyyMMddHHmmss" and 18 give "yyyyMMddHHmmss.SSS".
            timeFormat = genTimeFormat.substring(0, shortString.length());

            SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
            TimeZone tz;
            int tzIdx = dateString.indexOf('Z');
            if (tzIdx != -1) {
                tz = TimeZone.getTimeZone("GMT");
            } else {
                tzIdx = dateString.indexOf('+');
                if (tzIdx == -1) {
                    tzIdx = dateString.indexOf('-');
                    if (tzIdx == -1) {
                        throwASN1Exception("Invalid GeneralizedTime Encoding");
                    }
                }
                // This builds a custom ID of the form "GMT+hh:mm", so "+0530" becomes "GMT+05:30".
                // TimeZone.getTimeZone returns GMT for an ID it cannot parse.
                String tzString = new String("GMT"
                        + dateString.substring(tzIdx, tzIdx + 3));
                tzIdx += 3;
                tzString = tzString.concat(":"
                        + dateString.substring(tzIdx, tzIdx + 2));
                tz = TimeZone.getTimeZone(tzString);
            }
            sdf.setTimeZone(tz);
            ret = sdf.parse(shortString); // decode genDate
        } catch (ParseException e) {
            throwASN1Exception(e);
        } catch (UnsupportedEncodingException e) {
        }
        return ret;
    }

    /**
     * Decodes a UTCTime from the current position.
     * 
     * <p>
     * This method supports only standard form UTC time as follows.
     * <xmp> 
     * UTCTime syntax
     * year - month -
     * day - hour - minute - second time zone 
     * %02d %02d %02d %02d %02d %02d Z
     * %+02d%02d
     * </xmp> Two digits year format depends on the execution model,
     * epoch-window technique is used in this calculation.
     * 
     * <p>
     * The time zone is either Z (GMT) or a signed hour and minute offset.
     * 
     * @return Date
     */
    public Date decodeUTCTime() throws ASN1Exception {
        Date ret = null;
        decodeTagAndLength();
        checkTag(0x17);
        try {
            String dateString = new String(getOctets(valueLength), "ISO8859_1");

            String shortString;
            SimpleDateFormat sdf;

            // UTCTime seconds are optional. A digit at index 10, just after YYMMDDhhmm, means they
            // are present.
            if (dateString.charAt(10) >= '0' && dateString.charAt(10) <= '9') {
                shortString = dateString.substring(0, 12);
                // SimpleDateFormat resolves a "yy" year within 80 years before and 20 years after
                // the time the format is created.
                sdf = new SimpleDateFormat("yyMMddHHmmss");
            } else {
                shortString = dateString.substring(0, 10);
                sdf = new SimpleDateFormat("yyMMddHHmm");
            }


            int tzIdx = dateString.indexOf('Z');
            TimeZone tz;
            if (tzIdx != -1) {
                tz = TimeZone.getTimeZone("GMT");
            } else {
                tzIdx = dateString.indexOf('+');
                if (tzIdx == -1) {
                    tzIdx = dateString.indexOf('-');
                    if (tzIdx == -1) {
                        throwASN1Exception("Invalid UTCTime Encoding");
                    }
                }
                String tzString = new String("GMT"
                        + dateString.substring(tzIdx, tzIdx + 3));
                tzIdx += 3;
                tzString = tzString.concat(":"
                        + dateString.substring(tzIdx, tzIdx + 2));
                tz = TimeZone.getTimeZone(tzString);
            }

            sdf.setTimeZone(tz);
            ret = sdf.parse(shortString); // decode genDate

        } catch (ParseException e) {
            throwASN1Exception(e);
        } catch (UnsupportedEncodingException e) {
        }

        return ret;
    }

    /**
     * Decodes an OBJECT IDENTIFIER from the current position.
     */
    public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
        ASN1OID ret = new ASN1OID();
        decodeTagAndLength();
        checkTag(0x06);
        byte[] oidBytes = getOctets(valueLength);
        ret = new ASN1OID();
        ret.decode(oidBytes);
        return ret;
    }

    /**
     * Decodes a PrintableString from the current position.
     */
    public String decodePrintableString() throws ASN1Exception {
        return decodeString(0x13);
    }

    /**
     * Decodes a VisibleString from the current position.
     */
    public String decodeVisibleString() throws ASN1Exception {
        return decodeString(0x1A);
    }

    /**
     * Decodes a TeletexString (aka. T61String) from the current position.
     */
    public String decodeT61String() throws ASN1Exception {
        return decodeString(0x14);
    }

    /**
     * Decodes a IA5String from the current position.
     */
    public String decodeIA5String() throws ASN1Exception {
        return decodeString(0x16);
    }

    /**
     * Decodes a NumericString from the current position.
     */
    public String decodeNumericString() throws ASN1Exception {
        // NumericString content is read the same way, with no digit check.
        return decodeString(0x12); /*
				 * treats as a printable
				 * string
				 */
    }

    protected String decodeString(int tag) throws ASN1Exception {
        decodeTagAndLength();
        checkTag(tag);
        try {
            // Each octet becomes one char. The string's own alphabet is not checked.
            String ret = new String(getOctets(valueLength), "ISO8859_1");
            return ret;
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Each pair of octets is read as one big-endian UTF-16 code unit, so 0x00 0x41 gives 'A'. An
     * odd length runs past the arrays, and decodeBMPString turns that into an ASN1Exception.
     */
    private char[] byteArrayToCharArray(byte[] src, int idx, int len) {
        char[] ret = new char[len / 2];
        for (int i = idx, j = 0; i < idx + len; i += 2, j++) {
            // The & 0xFF binds to the low octet before the |. The outer & 0xFFFF removes the sign
            // extension of a high octet of 0x80 or above.
            ret[j] = (char) (((src[i] << 8) | (char) (src[i + 1]) & 0xFF) & 0xFFFF);
        }
        return ret;
    }

    /**
     * Decodes a BMPString from the current position.
     */
    public String decodeBMPString() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x1E);
        String ret = null;
        try {
            ret = new String(byteArrayToCharArray(getOctets(valueLength), 0,
                    valueLength));
        } catch (Exception e) {
            throwASN1Exception(e, e.getMessage());
        }
        return ret;
    }

    /**
     * Decodes a UTF8String from the current position.
     */
    public String decodeUTF8String() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x0C);
        String ret = null;
        try {
            ret = new String(getOctets(valueLength), "UTF8");
        } catch (Exception e) {
            throwASN1Exception(e, e.getMessage());
        }
        return ret;
    }

    /**
     * Tries to decode one of tags in the tag-list.
     * 
     * @return one of tags in the tag-list, otherwise 0 is returned.
     */
    public int decodeChoice(int[] taglist) throws ASN1Exception {

        // The tag is only peeked and not consumed. 0 is returned when nothing in taglist matches
        // the whole identifier octet.
        int t = peekNextTag();
        for (int i = 0; i < taglist.length; i++) {
            if (t == taglist[i]) { /* find a tag */
                return t;
            }
        }
        return 0;
    }

    /**
     * Decodes the ANYs.
     * 
     * @return ASN1Any
     * @see ASN1Any
     */
    public ASN1Any decodeAny() throws ASN1Exception {
        ASN1Any any = null;
        byte[] data = null;
        // A definite element is read whole, header included, in one call. An indefinite one is
        // gathered by walking its nested elements.
        int len = getTLVLength();
        if (len == -1) { /* INDEF */
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
            any = new ASN1Any(decodeAnyAsByteArray());
        } else {
            any = new ASN1Any(getOctets(len));
        }
        return any;
    }

    public byte[] decodeAnyAsByteArray() throws ASN1Exception {
        byte[] data = null;
        int len = getTLVLength();
        if (len == -1) { /* INDEF */

            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int depth = 0, nextTag, nextLen, l = 0;
                // This copies the outer tag and its 0x80 length octet. depth counts the indefinite
                // elements still open.
                baos.write(getOctets(2));
                depth++;

                while (depth > 0) {
                    nextTag = getOctet();
                    nextLen = getOctet();

                    // A 00 00 pair closes the innermost open element. The pair closing the
                    // outermost one is consumed but not copied, so the result ends without it.
                    if (nextTag == 0 && nextLen == 0) {
                        depth--;
                        if (depth > 0) {
                            baos.write(nextTag);
                            baos.write(nextLen);
                        }
                        continue;
                    }

                    // Octets are pushed back in reverse so the tag is read first again.
                    // getTLVLength then sees the whole header.
                    pushBack(nextLen);
                    pushBack(nextTag);
                    l = getTLVLength();
                    if (l == -1) {
                        baos.write(getOctets(2));
                        depth++;
                    } else {
                        // A definite element is copied whole in one read, including anything
                        // nested inside it.
                        baos.write(getOctets(l));
                    }
                }
                baos.close();
            } catch (IOException ex) {
                throwASN1Exception(ex.toString());
            }
            data = baos.toByteArray();
        } else {
            data = getOctets(len);
        }
        return data;
    }

    protected void push() {
        // The snapshot is taken right after the header, so the saved octet count marks where the
        // content starts.
        DecStatus stat = new DecStatus(tag, valueLength, readOctets);
        currStack.push(stat);
    }

    public byte[] decodeOctetString() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x04);
        byte[] ret = getOctets(valueLength);
        return ret;
    }

    /**
     * Decodes a BITSTRING.
     * 
     * @return the decoded ASN1BitString
     * @see ASN1BitString
     */
    public ASN1BitString decodeBitString() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x03);
        // The first content octet is the unused-bit count, and the rest are the bits.
        int unused = getOctet();
        byte[] val = getOctets(valueLength - 1);
        ASN1BitString ret = new ASN1BitString(unused, val);
        return ret;
    }

    /**
     * Decodes a constructed type (including BITSTRING which has the
     * constructed form).
     * 
     * @param tag
     *            Tag number of the constructed type to decode
     * @return Depth of this constructed type value as in the decoder's internal
     *         data structure.
     */
    public int decodeExplicit(int tag) throws ASN1Exception {
        decodeTagAndLength();
        // The constructed bit is forced, so an explicit [0] given as 0x80 is checked as 0xA0.
        checkTag(tag | 0x20);
        push();
        // The returned stack depth is the value the caller passes to endOf to close this element.
        return currStack.size();
    }

    /**
     * Decodes a SEQUENCE from the current position. You must push this value of
     * this method for later use. The popped value means the length of this
     * SEQUENCE.
     */
    public int decodeSequence() throws ASN1Exception {
        decodeTagAndLength();
        // 0x30 is universal SEQUENCE with the constructed bit. SET is 0x31 in the same way.
        checkTag(0x30);
        push();
        return currStack.size();
    }

    /**
     * Decodes a SET from the current position. You must push this value of this
     * method for later use. The popped value means the length of this SET.
     */
    public int decodeSet() throws ASN1Exception {
        decodeTagAndLength();
        checkTag(0x31);
        push();
        return currStack.size();
    }

    /**
     * Decodes a SEQUENCE OF from the current position. You must push this value
     * of this method for later use. The popped value means the length of this
     * SEQUENCE OF.
     */
    public int decodeSequenceOf() throws ASN1Exception {
        return decodeSequence();
    }

    /**
     * Decodes a SET OF from the current position. You must push this value of
     * this method for later use. The popped value means the length of this SET
     * OF.
     */
    public int decodeSetOf() throws ASN1Exception {
        return decodeSet();
    }

    /**
     * Compares current position and the given depth. If the current position is
     * the end of x, end of x must be popped.
     * 
     * @return If x is the current position, true is returned, and false is
     *         returned otherwise.
     */
    public boolean endOf(int x) throws ASN1Exception {
        return endOf(x, true);
    }

    private boolean endOf(int x, boolean action) throws ASN1Exception {

        // Only the innermost open element can be ended. A different depth means a nested element
        // is still open.
        if (currStack.size() != x) {
            return false;
        }
        DecStatus stat = (DecStatus) currStack.peek();

        // An indefinite element ends at a 00 00 octet pair. With action false the pair is pushed
        // back, so the caller's later endOf(x) can consume it and pop. Any other pair is pushed
        // back and means more content follows.
        if (stat.isIndefinite()) {
            int nextTag = getOctet();
            int nextLen = getOctet();
            if (nextTag == 0x00 && nextLen == 0x00) {
                if (!action) {
                    pushBack(nextLen);
                    pushBack(nextTag);
                    return true;
                }
            } else {
                pushBack(nextLen);
                pushBack(nextTag);
                return false;
            }
        } else {
            // A definite element's end is judged from the octet count saved when it was pushed.
            // This count depends on every read and pushBack keeping readOctets exact.
            if (!stat.isEnd(readOctets)) {
                return false;
            }
        }
        if (action) {
            currStack.pop();
        }
        return true;
    }

    /**
     * skip may return 0 without the stream ending. Reading one octet tells a real end of stream
     * from a skip that made no progress.
     */
    private void sureSkip(long l) throws IOException {
        long sl = 0;
        while (l > 0) {
            sl = input.skip(l);
            if (sl <= 0) {
                if (input.read() < 0) {
                    throw new IOException("EOS");
                }
                sl = 1;
            }
            l -= sl;
            readOctets += sl;
        }
    }

    /**
     * The next element is skipped whole, nested indefinite elements included. The decoding stack
     * is left untouched.
     */
    public void skipNextTag() throws ASN1Exception {
        long l = getTLVLength();
        try {
            if (l == -1) { /*
			 * INDEFINITE
			 */
                int depth = 0, nextTag, nextLen;
                sureSkip(2);
                depth++;

                while (depth > 0) {
                    nextTag = getOctet();
                    nextLen = getOctet();

                    if (nextTag == 0 && nextLen == 0) {
                        depth--;
                        continue;
                    }

                    pushBack(nextLen);
                    pushBack(nextTag);
                    l = getTLVLength();
                    if (l == -1) {
                        sureSkip(2);
                        depth++;
                    } else {
                        sureSkip(l);
                    }
                }
            } else {
                sureSkip(l);
            }
        } catch (IOException ex) {
            throw new ASN1Exception(ex);
        }
    }

    /**
     * Sees the next tag but to remain in the current position.
     * 
     * @return the next tag
     */
    public int peekNextTag() throws ASN1Exception {
        // The net effect on readOctets is zero.
        int ret = getOctet();
        pushBack(ret);
        return ret;
    }

    /**
     * Sees the current tag and length from the current position, but to remain
     * the current position. This currently only supports DER type encoding.
     */
    public int getTLVLength() throws ASN1Exception {
        // This returns the size of the whole element, header and content: 0x04 0x82 0x01 0x00
        // gives 1 + 3 + 256 = 260. Indefinite length returns -1. The stream position is unchanged.
        int ret = peekNextValueLength();
        int ll;

        if (ret == -1) {
            return ret;
        } // exit, indefinite length

        int t = getOctet();
        int tl = getOctet();
        pushBack(tl);
        pushBack(t);
        if ((tl & 0x80) != 0) {
            // Length octets count one for short form, or one plus the count in the low 7 bits for
            // long form.
            ll = 1 + (tl & 0x7f);
        } else {
            ll = 1;
        }
        return 1 + ll + ret;
    }

    /**
     * Sees the next length of the value's length from the current position, but
     * to remain the current position.
     * 
     * @return the next length value
     */
    public int peekNextValueLength() throws ASN1Exception {
        // Six slots hold the tag, the first length octet and up to four long-form length octets.
        int[] buf = new int[6];
        int bp = 0;
        int ret = 0;

        buf[bp++] = getOctet(); // tag
        buf[bp++] = getOctet(); // length

        if (buf[1] == 0x80) { // INDEF
            ret = -1;
            if (forbidIndef) {
                throwASN1Exception("INDEF encoding occured");
            }
        } else if ((buf[1] & 0x80) != 0) { // LONG
            ret = 0;
            int ll = buf[1] & 0x7f;
            for (int i = 0; i < ll; i++) {
                buf[bp] = getOctet();
                ret = (ret << 8) | buf[bp];
                bp++;
            }
        } else { // SHORT
            ret = buf[1];
        }

        // The octets are restored in reverse so they are read back in their original order.
        for (int i = bp - 1; i >= 0; i--) { // restore
            pushBack(buf[i]);
        }
        return ret;
    }

    /**
     * Sets the tag which the next decoded value carries instead of its
     * universal tag. 0 means no implicit tag.
     * 
     * @param tag
     *            next tag to be interpreted
     */
    public void nextIsImplicit(int tag) throws ASN1Exception {
        implicitTag = tag;
    }

    /**
     * Sets if the next tag is optional with the tag value or 0 as follows.
     * 
     * <p>
     * decoder.nextIsOptional(0x00);<br>
     * 			//it means if next field is OPTIONAL,
     * <br>
     * //otherwise, next field should be universal type or explicit type.
     * <p>
     * decoder.nextIsOptional(0x10);<br>
     * //it means if next field is OPTIONAL SEQUENCE,
     * <br> //otherwise, next field should be universal SEQUENCE type.
     * 
     * @param tag
     *            next tag to be interpreted. If no tag is given, 0 can be
     *            used.
     * @return true if next tag is optional
     */
    public boolean nextIsOptional(int tag) throws ASN1Exception {
        // If the enclosing element has ended, the optional field is absent. The check passes
        // action false so the end is left for the caller's endOf to pop.
        if (!currStack.empty() && endOf(currStack.size(), false)) {
            return true;
        }

        int t = getOctet();
        // A tag of 0 checks only for the end of the enclosing element and never for a tag
        // mismatch.
        if (tag == 0) {
            pushBack(t);
            return false;
        } else {
            // Universal SEQUENCE and SET are always constructed, so they are matched with 0x20
            // set. Other tags are tried as given and then with 0x20, so [0] matches both 0x80 and
            // 0xA0.
            if (tag == 0x10 || tag == 0x11) { tag |= 0x20; }
            if (t == tag) {
                pushBack(t);
                return false;
            } else {
                tag |= 0x20;
                if (t == tag) {
                    pushBack(t);
                    return false;
                }
            }
        }
        pushBack(t);
        return true;
    }

    /**
     * Checks if the next field is absent so that its DEFAULT value applies.
     * 
     * @param tag
     *            tag of the field carrying the DEFAULT value
     * @return false if next tag is equal to the tag given, otherwise true is
     *         returned.
     * @throws ASN1Exception
     */
    public boolean nextIsDefault(int tag) throws ASN1Exception {
        if (!currStack.empty() && endOf(currStack.size(), false)) {
            return true;
        }

        int t = getOctet();
        if (tag == 0x10 || tag == 0x11) { tag |= 0x20; }
        if (t == tag) {
            pushBack(t);
            return false;
        } else {
            tag |= 0x20;
            if (t == tag) {
                pushBack(t);
                return false;
            }
        }
        pushBack(t);
        return true;
    }

    public boolean nextTagConstructed() throws ASN1Exception {
        int ret = peekNextTag();
        if ((ret & 0x20) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the InputStream to use instead of the previous one
     * 
     * @param input	The stream to change to
     * @return the given InputStream
     */
    public InputStream setInputStream(InputStream input) {
        InputStream ret = input;
        // The new stream is not buffered. The counters, stack and implicit tag are reset, and the
        // stream passed in is returned.
        this.input = new PushbackInputStream(input, 8);
        readOctets = 0;
        currStack.removeAllElements();
        implicitTag = 0;
        return ret;
    }

    protected void throwASN1Exception(Exception ex) throws ASN1Exception {
        throw new ASN1Exception(ex);
    }

    protected void throwASN1Exception(String msg) throws ASN1Exception {
        throw new ASN1Exception(msg);
    }

    protected void throwASN1Exception(Exception ex, String msg)
            throws ASN1Exception {
        throw new ASN1Exception(ex, msg);
    }

    public void nextHasSizeConstraints(long from, long to)
            throws ASN1Exception {
    }

    public void nextHasAlphabetConstraint(String alphabet)
            throws ASN1Exception {
    }

    /**
     * Only prefixes of this pattern are used, at most 18 characters long, so its trailing Z is
     * never part of a parse pattern. The zone is applied separately through setTimeZone.
     */
    private final static String genTimeFormat = "yyyyMMddHHmmss.SSSZ";
}
