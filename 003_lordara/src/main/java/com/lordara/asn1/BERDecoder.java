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
 * <p>
 * An implemenetation of the decoder supporting Basic Encoding Rules (BER).
 * </p>
 * 
 */
public class BERDecoder extends ASN1Decoder {
	/**
	 * The input to read from.
	 */
	protected PushbackInputStream input;

	/**
	 * Is the current tag constructed?
	 */
	protected boolean constructed;

	/**
	 * The length parsed from the tlv header.
	 */
	protected int valueLength;

	/**
	 * The last tag parsed from the tlv header.
	 */
	protected int tag;
	
	/**
	 * The implicitTag if the next tag in the buffer is an implicit tag.
	 */
	protected int implicitTag;
	
	/**
	 * Is decoding of indefinite length encodings forbidden?
	 */
	protected boolean forbidIndef = false;

	/**
	 * A stack of tags and lengths encountered in the subparts of the current
	 * tlv.
	 */
	protected Stack currStack;

	/**
	 * Postion in the stack.
	 */
	protected int stackPos;

	/**
	 * The number of octets read from input since this decoder was created
	 */
	protected int readOctets;

	/**
	 * Default chunk size for the stack.
	 */
	public static final int DEFAULT_STACK_CHUNK_SIZE = 64;

	/**
	 * Creates a new BERDecoder.
	 * 
	 * @param buf
	 *            The buffer to use to decode with
	 */
	public BERDecoder(byte[] buf) {
		this(buf, 0, buf.length);
	}

	/**
	 * Creates a new BERDecoder.
	 * 
	 * @param buf
	 *            The buffer to use to decode with.
	 * @param bufOfs
	 *            The offest into the buffer to start decoding from.
	 * @param bufLen
	 *            The number of bytes that can be (max) decoded from the buffer.
	 */
	public BERDecoder(byte[] buf, int bufOfs, int bufLen) {
		this(new ByteArrayInputStream(buf, bufOfs, bufLen));
	}

	/**
	 * Creates a new <code>BERDecoder</code>.
	 * 
	 * @param source
	 *            The inputstream to read from to decode with.
	 */
	public BERDecoder(InputStream source) {
		// The pushback buffer holds 8 octets; peekNextValueLength puts back as many as six at
		// once.
		input = new PushbackInputStream(new BufferedInputStream(source), 8);
		readOctets = 0;

		currStack = new Stack();
		implicitTag = 0;
	}

   /**
	* Enable decoding indefinite length.
	* <br>
	*
    * @param pFlag  Indicate if indefinite length decoding is allowed.
	*
	* @return void
    *
    **/
	public void allowIndefiniteLength( boolean pFlag )
	{
	    // Indefinite length is allowed until this is called with false.
	    forbidIndef = !pFlag;
	}

   /**
	* Check if indefinite length decoding is enabled.
	* <br>
	*
	* @return boolean Indication of indefinite length decoding support
	*
    **/
	public boolean IndefiniteLengthAllowed()
	{
		if( !forbidIndef )
			return true;
		else
			return false;
	}

	/**
	 * Puts a previously read octet back into the input stream. This can be used
	 * to "peek" at the next byte in the stream.
	 * 
	 * @param octet
	 *            The octet to put back.
	 * @throws ASN1Exception
	 *             thrown on error.
	 */
	protected void pushBack(int octet) throws ASN1Exception {
		try {
			input.unread(octet);
		} catch (IOException ex) {
			ex.printStackTrace();                                                              
			throwASN1Exception(ex);
		}
		// This keeps readOctets equal to the octets actually consumed, which the end-of-level
		// checks depend on.
		readOctets--;
	}

	/**
	 * Gets the next octet in the decoding stream.
	 * 
	 * @return the octet retrieved.
	 * @throws ASN1Exception
	 *             thrown on error
	 */
	protected int getOctet() throws ASN1Exception {
		int b;
		try {
			b = input.read();
		} catch (IOException ex) {
			ex.printStackTrace(); 
			throw new ASN1Exception(ex);
		}

		// End of stream surfaces as an ASN1Exception with message "EOS".
		if (b < 0) {
			throwASN1Exception("EOS"); // EOF
		}

		readOctets++;

		return b;
	}

	/**
	 * Gets the next set of octets in the decoding stream.
	 * 
	 * @param count
	 *            The number of octets to get.
	 * @return The octets retrieved.
	 * @throws ASN1Exception
	 *             when the end of the stream is reached before the count is
	 *             satisified.
	 * 
	 * @see #getOctet()
	 */
	protected byte[] getOctets(int count) throws ASN1Exception {
		byte[] octets = new byte[count];

		int ofs = 0;
		int len = count;

		try {
			// read may return fewer octets than asked, so this loops until count are in. A count
			// of 0 gives an empty array.
			while (len > 0) {
				int read = input.read(octets, ofs, len);

				if (read < 0) {
					throwASN1Exception("EOS");
				}
				ofs += read;
				len -= read;
				readOctets += read;
			}
		} catch (IOException e) {
			throwASN1Exception(e);
		}

		return octets;
	}

	public String toString() {
		return "BER";
	}

	/**
	 * Clean up after decoding an ASN1 type
	 */
	protected void decodeFinishing() {
		// Clearing the implicit tag keeps it from carrying over to the next element.
		implicitTag = 0;
		tag = 0;
	}

	/**
	 * Decodes a tag and length into the objects current tag, constructed, and
	 * valueLength.
	 * 
	 * @return always <code>true</code>.
	 * @throws ASN1Exception
	 *             on error.
	 */
	protected boolean decodeTagAndLength() throws ASN1Exception {
		// The whole first identifier octet is kept as the tag, class bits and constructed bit
		// included, so a tag is taken to be one octet.
		int b = 0;
		int i = 0;

		// get the tag from the first byte
		tag = getOctet();

		// check if we are constructed
		if ((tag & 0x20) != 0) {
			constructed = true;
		} else {
			constructed = false;
		}

		// get the length
		b = getOctet(); // next byte
		// A lone 0x80 marks indefinite length, which is stored as -1.
		if (b == 0x80) // indefinite
		{
			valueLength = -1;
			if( forbidIndef ) // Indefinite length
				throwASN1Exception("INDEF encoding occured");
		} else if ((b & 0x80) == 0) // just the sent byte
		{
			// In short form the single octet holds lengths 0 to 127.
			valueLength = b;
		} else // other bytes
		{
			valueLength = 0;
			// In long form the low seven bits give how many length octets follow, read big-endian;
			// 0x82 0x01 0x2C gives 300.
			b &= 0x7f;
			for (i = 0; i < b; i++) {
				int x = getOctet();
				valueLength = valueLength << 8 | x;
			}
		}

		return true;
	}

	/**
	 * Check the current tag compared to the given <code>tagNum</code> (or
	 * implicitTag if non-zero).
	 * 
	 * @param tagNum
	 *            The tag to check agianst current one.
	 * @return always <code>true</code>.
	 * @throws ASN1Exception
	 *             when the two tags do not match.
	 */
	protected boolean checkTag(int tagNum) throws ASN1Exception {
		// if it is implicit, constructed bit will be off
		if ( (tagNum & 0x20) !=0 && implicitTag != 0 ) {
			// An implicit tag replaces the expected one, but it still gains the constructed bit
			// when the expected type is constructed. For example, implicit 0x81 in place of a
			// SEQUENCE (0x30) is compared as 0xA1.
			implicitTag |= 0x20;
		}

		if (implicitTag != 0) {
			if (implicitTag != tag) {
				throwASN1Exception("Invalid Tag Implicit Tag required");
			}
		} else if (tag != tagNum) {
			throwASN1Exception("Invalid Tag");
		}

		// An implicit tag applies to one element only.
		implicitTag = 0;

		return true;
	}

	/**
	 * Gets the next boolean value in the decoding stream.
	 * 
	 * @return The boolean retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a boolean tag (0x01).
	 */
	public boolean decodeBoolean() throws ASN1Exception {
		decodeTagAndLength();

		// check the tags match
		checkTag(1);

		// get the value
		boolean b = false;
		// A zero-length value decodes as false; any non-zero octet gives true.
		while (valueLength > 0) {
			if (getOctet() != 0) {
				b = true;
				break;
			}
			valueLength--;
		}

		// all done
		return b;
	}

	/**
	 * Gets the next int value in the decoding stream.
	 * 
	 * @return The int retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a integer tag (0x02) or upon
	 *             parse error.
	 */
	public int decodeIntegerAsInt() throws ASN1Exception {
		// intValue keeps only the low 32 bits of a wider value.
		return decodeInteger().intValue();
	}

	/**
	 * Gets the next long value in the decoding stream.
	 * 
	 * @return The long retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a integer tag (0x02) or upon
	 *             parse error.
	 */
	public long decodeIntegerAsLong() throws ASN1Exception {
		// longValue keeps only the low 64 bits of a wider value.
		return decodeInteger().longValue();
	}

	/**
	 * Get the integer without modification based on unsigned/signed type.
	 * 
	 * @return integer to return
	 * 
	 * @throws ASN1Exception when parse errors occur
	 */
	public BigInteger decodeInteger() throws ASN1Exception {
		// Value octets are big-endian two's complement: 0x00 0x80 gives 128 and 0xFF 0x7F gives
		// -129.
		decodeTagAndLength();

		// check the tags match
		checkTag(2);

		// return as big integer
		BigInteger i = new BigInteger(getOctets(valueLength));
		return i;
	}

	/**
	 * Gets the next enumerated value in the decoding stream.
	 * 
	 * @return The enumerated value retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match an enumerated tag (0x0A).
	 */
	public int decodeEnumeration() throws ASN1Exception {
		decodeTagAndLength();

		// check the tags match
		checkTag(10);

		// read the value as big integer and narrow it to int
		BigInteger i = new BigInteger(getOctets(valueLength));
		// As with integers, only the low 32 bits are kept.
		return i.intValue();
	}

	/**
	 * Gets the next NULL value in the decoding stream.
	 * 
	 * @throws ASN1Exception
	 *             thrown when the tag does match an NULL tag (0x05).
	 */
	public void decodeNull() throws ASN1Exception {
		decodeTagAndLength();
		checkTag(5);
	}

	/**
	 * Gets the next GeneralizedTime value in the decoding stream.
	 * 
	 * @return The Date by the GeneralizedTime.
	 * @throws ASN1Exception
	 *             thrown when the tag does match an GeneralizedTime tag (0x18)
	 *             or value format is invalid.
	 */
	public Date decodeGeneralizedTime() throws ASN1Exception {
		decodeTagAndLength();

		checkTag(24);

		try {
			String strDate = new String(getOctets(valueLength), "ISO8859_1");

			// number of leading characters parsed, chosen by the length before the zone suffix
			int subLen;
			int sfxLen = strDate.endsWith("Z") ? 1 : 5;
			// With a trailing Z the key is the string length; with a +hhmm or -hhmm offset it is
			// four less. One fewer characters than the key are parsed, so YYYYMMDDhhmmssZ (15
			// characters) yields the 14 digits up to the seconds.
			switch (strDate.length() - sfxLen + 1) {
			case 13:
				subLen = 12;
				break;
			case 15:
				subLen = 14;
				break;
			case 17:
				subLen = 16;
				break;
			case 18:
				subLen = 17;
				break;
			case 19:
				subLen = 18;
				break;
			default:
				throwASN1Exception("Invalid GeneralizedTime Encoding");
				subLen = 0;
			}

			String s1 = strDate.substring(0, subLen);
			if (subLen > 15) // fraction digits are tenths, hundredths, thousandths
				s1 = (s1 + "00").substring(0, 18);
			// After padding, a fraction of .5 becomes .500, which SSS reads as 500 milliseconds.
			// The pattern is cut to the same length, e.g. yyyyMMddHHmm for 12 characters and
			// yyyyMMddHHmmss.SSS for 18.
			String format = "yyyyMMddHHmmss.SSSZ".substring(0, s1.length());

			SimpleDateFormat df = new SimpleDateFormat(format);
			// Must set timezone
			int i = strDate.indexOf('Z');
			TimeZone tz;

			if (i != -1) // GMT
			{
				tz = TimeZone.getTimeZone("GMT");
			} else {
				i = strDate.indexOf('+');
				if (i == -1) {
					i = strDate.indexOf('-');
					if (i == -1)
						throwASN1Exception("Invalid GeneralizedTime Encoding");
				}
				// An offset of +0130 becomes the zone id GMT+01:30.
				tz = TimeZone.getTimeZone(new String("GMT"
						+ strDate.substring(i, i + 3)
						+ ":"
						+ strDate.substring(i + 3, i + 5)));
			}
			// Set to proper timezone
			df.setTimeZone(tz);

			java.util.Date d = df.parse(s1);
			return d;
		} catch (ParseException ex) {
			throwASN1Exception(ex);
		} catch (UnsupportedEncodingException wontoccur) {
		}
		return null; // no date decoded
	}

	/**
	 * Gets the next UTCTime value in the decoding stream.
	 * 
	 * @return The Date by the UTCTime.
	 * @throws ASN1Exception
	 *             thrown when the tag does match an UTCTime tag (0x17)
	 *             or value format is invalid.
	 */
	public Date decodeUTCTime() throws ASN1Exception {
		decodeTagAndLength();

		checkTag(23);

		try {
			String strDate = new String(getOctets(valueLength), "ISO8859_1");

			String s1;
			String format;
			// Character 10 is a digit only when seconds are present (YYMMDDhhmmss); otherwise the
			// value stops at minutes.
			if (strDate.charAt(10) >= '0' && strDate.charAt(10) <= '9') {
				s1 = strDate.substring(0, 12);
				format = "yyyyMMddHHmmss";
			} else {
				s1 = strDate.substring(0, 10);
				format = "yyyyMMddHHmm";
			}

			SimpleDateFormat df = new SimpleDateFormat(format);

			String s = null;

			// Two-digit years below 50 go to the 2000s and the rest to the 1900s: 49 becomes 2049,
			// and 50 becomes 1950.
			if (s1.charAt(0) < '5')
				s = new String("20" + s1);
			else
				s = new String("19" + s1);

			int i = strDate.indexOf('Z');
			TimeZone tz;

			if (i != -1) // GMT
			{
				tz = TimeZone.getTimeZone("GMT");
			} else {
				i = strDate.indexOf('+');
				if (i == -1) {
					i = strDate.indexOf('-');
					if (i == -1)
						throwASN1Exception("Invalid UTCTime Encoding");
				}
				tz = TimeZone.getTimeZone(new String("GMT"
						+ strDate.substring(i, i + 3)
						+ ":"
						+ strDate.substring(i + 3, i + 5)));
			}
			// Set to proper timezone
			df.setTimeZone(tz);

			return df.parse(s);
		} catch (ParseException ex) {
			throwASN1Exception(ex);
		} catch (UnsupportedEncodingException wontoccur) {
		}
		return null; // no date decoded
	}

	/**
	 * Gets the next ASN1OID value in the decoding stream.
	 * 
	 * @return The ASN1OID retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a ASN1OID tag (0x06) or upon
	 *             parse error.
	 */
	public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
		ASN1OID oid = new ASN1OID();

		decodeTagAndLength();

		// check the tags match
		checkTag(6);

		// create a new object
		oid = new ASN1OID();

		byte[] objid = getOctets(valueLength);

		// decode it
		oid.decode(objid);

		return oid;
	}

	/**
	 * Gets the next PrintableString value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a PrintableString tag (0x13) or
	 *             upon parse error.
	 */
	public String decodePrintableString() throws ASN1Exception {
		return decodeString(19);
	}

	/**
	 * Gets the next VisibleString value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a VisibleString tag (0x1A) or
	 *             upon parse error.
	 */
	public String decodeVisibleString() throws ASN1Exception {
		return decodeString(26);
	}

	/**
	 * Gets the next T61String value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a T61String tag (0x14) or upon
	 *             parse error.
	 */
	public String decodeT61String() throws ASN1Exception {
		return decodeString(20);
	}

	/**
	 * Gets the next IA5String value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a IA5String tag (0x16) or upon
	 *             parse error.
	 */
	public String decodeIA5String() throws ASN1Exception {
		return decodeString(22);
	}

	/**
	 * Gets the next NumericString value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown when the tag does match a NumericString tag (0x12) or
	 *             upon parse error.
	 */
	public String decodeNumericString() throws ASN1Exception {
		return decodeString(18);
	}

	/**
	 * Method common to the decoding of all string types.
	 * 
	 * @param check
	 *            the type of string that should be next.
	 * @return the String from the decoding stream.
	 * @throws ASN1Exception
	 *             thrown on error.
	 */
	protected String decodeString(int check) throws ASN1Exception
	{
		decodeTagAndLength();

		// check the tags match
		checkTag(check);

		try {
			// Each octet becomes the character with the same code, 0 to 255. No per-type character
			// set is checked.
			String s = new String(getOctets(valueLength), "ISO8859_1");
			return s;
		} catch (UnsupportedEncodingException ex) {
		}
		return null;
	}

	/**
	 * Converts big-endian two-byte units into chars.
	 */
	private static char[] bytesToBmpChars(byte[] data, int start, int end) {
		char[] newData = new char[(end - start) / 2];

		int b = 0;
		int s = start;
		while (s < (end + start)) {
			// Each big-endian pair forms one char. The low octet is masked so its sign does not
			// spill into the high byte: 0x00 0x41 gives 'A'.
			newData[b] = (char) (data[s] << 8 | ((char) data[s + 1]) & 0xFF);
			s += 2;
			b++;
		}
		return newData;
	}

	/**
	 * Gets the next BMPString value in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown on error.
	 */
	public String decodeBMPString() throws ASN1Exception {
		decodeTagAndLength();

		// check the tags match
		checkTag(30);

		// get the value
		String str = null;

		try {
			str = new String(bytesToBmpChars(getOctets(valueLength), 0,
					valueLength));
		} catch (Exception ex) {
			throwASN1Exception(ex, ex.getMessage());
		}

		return str;
	}

	/**
	 * Decodes a UTF8String in the decoding stream.
	 * 
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             the current input stream is not UTF8 encoded.
	 */
	public String decodeUTF8String() throws ASN1Exception {
		decodeTagAndLength();

		// check the tags match
		checkTag(12);

		// get the value
		String str = null;

		try {
			str = new String(getOctets(valueLength), "UTF8");
		} catch (Exception ex) {
			throwASN1Exception(ex, ex.getMessage());
		}

		return str;
	}

	/**
	 * Decodes a bad UTF8String in the decoding stream.
	 * 
	 * @param encodingType
	 *            The "UTF8" type of encoding to use to format the input.
	 * @return The String retrieved.
	 * @throws ASN1Exception
	 *             thrown if the encodingType is not valid.
	 * @throws ASN1Exception
	 *             thrown if the current input does not match the encodingType.
	 */
	public String decodeUTF8StringBadEncoding(String encodingType)
			throws ASN1Exception {
		decodeTagAndLength();

		checkTag(12);

		String str = null;

		try {
			str = new String(getOctets(valueLength), encodingType);
		} catch (Exception ex) {
			throwASN1Exception(ex, ex.getMessage());
		}

		return str;
	}

	/**
	 * Decode a choice to get the tag from <code>choices</code> that is next
	 * in the input stream.
	 * 
	 * @param choices
	 *            to look for.
	 * @return the tag from <code>choices</code> that matched the tag next in
	 *         the input, otherwise 0 is returned.
	 * @throws ASN1Exception
	 *             if the parse fails.
	 * @see #peekNextTag
	 */
	public int decodeChoice(int[] choices) throws ASN1Exception {
		// The tag is only peeked, so the chosen alternative's decode method reads it again. The
		// result is 0 when nothing matches, so 0 cannot serve as a choice tag.
		int t = peekNextTag();

		for (int i = 0; i < choices.length; i++) {
			if (t == choices[i])
				return t;
		}

		return 0;
	}

	/**
	 * Gets the next ASN1Any value in the decoding stream.
	 * 
	 * @return The ASN1Any retrieved.
	 * @throws ASN1Exception
	 *             thrown when the ASN1Any cannot be decoded.
	 */
	public ASN1Any decodeAny() throws ASN1Exception {
		ASN1Any any = null;

		int len = getTLVLength();

		if( len == -1 ) // Indefinite length
		{
			// decodeAnyAsByteArray re-reads the element from its tag octet, since getTLVLength
			// only peeked.
			if( forbidIndef )
				throwASN1Exception("INDEF encoding occured");
			else
				any = new ASN1Any(decodeAnyAsByteArray());
		} else
			any = new ASN1Any(getOctets(len));

		return any;
	}

	/**
	 * Gets the next ASN1Any value in the decoding stream as a raw byte array.
	 * 
	 * @return The ASN1Any retrieved.
	 * @throws ASN1Exception
	 *             thrown when the ASN1Any cannot be decoded.
	 */
	public byte[] decodeAnyAsByteArray() throws ASN1Exception {
		byte[] any = null;

		int len = getTLVLength();

		if( len == -1 ) // Indefinite length
		{
			if( forbidIndef )
				throwASN1Exception("INDEF encoding occured");
			else
			{
				// Read until we find series of 2 octet that are 0x0
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try
				{
					int cnt=0;
					int b1, b2;

					// cnt is the number of indefinite-length levels still open. The outer tag and
					// its 0x80 length octet are copied first, so the tag is taken to be a single
					// octet.
					for (bytes.write(getOctets(2)), cnt++; cnt>0; )
					{
						b1 = getOctet();
						b2 = getOctet();

						// An end-of-contents pair closes one level. Pairs closing inner levels are
						// kept in the output, but the pair closing the outermost level is not
						// written.
						if ((b1 == 0) && (b2 == 0))
						{
							cnt--;
							if( cnt > 0 )
								bytes.write(new byte[2]);
						} else {

							// The two octets go back in reverse order so getTLVLength reads the
							// header from its first octet.
							pushBack(b2);
							pushBack(b1);

							int len2 = getTLVLength();
							// For a nested indefinite element only its header is copied here; its
							// contents are read by later passes of this loop. A definite element
							// is copied whole, tag to last value octet.
							if( len2 == -1 ) // Nested Indefinite length
							{
								cnt++;
								bytes.write(getOctets(2));
							} else
								bytes.write(getOctets(len2));
						}
					}
					bytes.close();
				} catch (IOException e) {
					throwASN1Exception(e.toString());
				}
				any = bytes.toByteArray();
			}
		} else
			any = getOctets(len);

		return any;
	}

	/**
	 * Adds the current tag to the stack of tags. This is kept so
	 * {@link #decodeSequence}will know when the sequence ends.
	 * 
	 * @see #decodeSequence
	 */
	protected void push() {
		// readOctets is taken after the header has been read, so the saved offset marks the first
		// value octet; checkEndOfElement measures from there.
		TagInfo tmp = new TagInfo(tag, valueLength, readOctets);
		currStack.push(tmp);
	}

	/**
	 * Gets then next octet string in the decoding stream.
	 * 
	 * @return the <code>byte[]</code> decoded.
	 * @throws ASN1Exception
	 *             upon error in decoding.
	 */
	public byte[] decodeOctetString() throws ASN1Exception {
		decodeTagAndLength();
		checkTag(4);

		byte[] newdata = getOctets(valueLength);
		return newdata;
	}

	/**
	 * Gets the next bitstring in the decoding stream.
	 * 
	 * @return the <code>ASN1BitString</code> decoded.
	 * @throws ASN1Exception
	 *             upon error while decoding.
	 */
	public ASN1BitString decodeBitString() throws ASN1Exception {
		decodeTagAndLength();
		checkTag(3);

		// The first content octet counts the unused bits in the last data octet, so the data is
		// valueLength - 1 octets. A length of 3 yields the count plus two data octets.
		int numUnusedBits = getOctet();

		byte[] newdata = getOctets(valueLength - 1);

		ASN1BitString bs = new ASN1BitString(numUnusedBits, newdata);

		return bs;
	}

	/**
	 * Decodes the next tag indicating an explicit tag.
	 * 
	 * @param inNum
	 *            the number of the explicit [ ] to expect.
	 * @return the size of the encodedTag stack.
	 * @throws ASN1Exception
	 *             upon error in decoding.
	 */

	public int decodeExplicit(int inNum) throws ASN1Exception {
		decodeTagAndLength();

		// Explicit tags always wrap a constructed encoding, so the constructed bit is added before
		// comparing with the raw tag octet.
		int expTag = inNum | 0x20; // set constructed bits
		checkTag(expTag);

		// push the constructed tag
		push();

		// The returned size identifies this level for endOf and the optional/default checks.
		return currStack.size();
	}

	/**
	 * Decodes the next sequence tag.
	 * 
	 * @return the size of the encodedTag stack.
	 * @throws ASN1Exception
	 *             upon invalid sequence.
	 */
	public int decodeSequence() throws ASN1Exception {
		decodeTagAndLength();
		checkTag(48);

		push(); // push the constructed tag

		return currStack.size();
	}

	/**
	 * Decode the next set tag.
	 * 
	 * @return the size of the stack.
	 * @throws ASN1Exception
	 *             upon error.
	 */
	public int decodeSet() throws ASN1Exception {
		decodeTagAndLength();

		checkTag(49);

		push(); // Save the length

		return currStack.size();
	}

	/**
	 * Decodes a sequenceOF which is just a sequence in BER.
	 * 
	 * @return the size of the stack.
	 * @throws ASN1Exception
	 *             upon error.
	 */
	public int decodeSequenceOf() throws ASN1Exception {
		return decodeSequence();
	}

	/**
	 * Decodes a setOf which is just a set in BER.
	 * 
	 * @return the size of the stack.
	 * @throws ASN1Exception
	 *             upon error.
	 */
	public int decodeSetOf() throws ASN1Exception {
		return decodeSet();
	}

	/**
	 * Informs whether a constructed element either ends the current top level, or
	 * not. Used by several operations.
	 * 
	 * @param stackSize
	 *            The size of the decode stack to compare against.
	 * @param consume
	 *            Whether the element is consumed if it is, in fact, the end.
	 * @return whether the top level container has ended.
	 * @throws ASN1Exception
	 *             upon error.
	 */

	private boolean checkEndOfElement(int stackSize, boolean consume)
			throws ASN1Exception {
		// If for any reason the stack size doesn't match the level we're
		// interested in, we can't
		// possibly be at the end of that level.

		if (currStack.size() != stackSize)
			return false;

		// Only the innermost open level can end here; a caller passing any other stack size gets
		// false.
		TagInfo tmp = (TagInfo) currStack.peek();

		// Indefinite length or not ??
		if (tmp.length == -1) // Indefinite length 
		{
			// An indefinite-length level ends at two zero octets. Without consume they are put
			// back so a later endOf still sees them. With consume they stay read and the level is
			// popped below.
			int tag = getOctet();
			int b2 = getOctet();

			if (tag == 0 && b2 == 0) // EOC
			{
				if (!consume)
				{
					pushBack(b2);
					pushBack(tag);
					return true; 
				}
			}
			else
			{
				pushBack(b2);
				pushBack(tag);
				return false; // not at end yet
			}
		} else if ((readOctets - tmp.offset) > tmp.length) {
			throw new ASN1Exception("Fatal decoding error. read too much");
		} else {
			if ((readOctets - tmp.offset) != tmp.length)
				return false; // not at end yet
		}

		if (consume)
			currStack.pop(); // can now pop the stack
		return true;
	}

	/**
	 * Checks to see if we are at the end of the specified level of constructed
	 * object, specifically a set or sequence. This is used when decoding
	 * SEQUENCE OF or SET OF in order to discover if we have reached the final
	 * element of the list. Generally, the caller will pass in an int that is the
	 * result of either decodeSequence() or decodeSet() and then decode the
	 * elements of the structure, and that function will return true when the
	 * last element has been decoded.
	 * 
	 * <p>
	 * NOTE: avoid using this method if possible. It is provided as a
	 * convenience function.
	 * 
	 * @param index
	 *            the level (size of the stack after decoding the set/sequence
	 *            opening).
	 * @return true if the end of the constructed object has been reached
	 * @throws ASN1Exception when parse errors occur.
	 */
	public boolean endOf(int index) throws ASN1Exception {
		return checkEndOfElement(index, true);
	}

	/**
	 * Skips the octets defined by <code>count</code> in the current input buffer,
	 * this is unlike <code>getOctets</code> because it does not allocate memory
	 * for a temporary buffer of octets.
	 * 
	 * @param count octets to skip in the input
	 * @throws IOException if octets cannot be skipped in the input
	 */
	private void skipOctets(long count) throws IOException {
		while (count > 0) {
			long s = input.skip(count);
			// skip may return 0 before end of stream. Reading one octet tells a stall from the end
			// and still makes progress.
			if (s <= 0) {
				if (input.read() < 0)
					throw new IOException("EOS");
				s = 1;
			}

			count -= s;
			readOctets += s;
		}
	}

	/**
	 * Skips the next tag and length as well as the value in the tlv
	 * 
	 * @throws ASN1Exception
	 *             upon parse error
	 */
	public void skipNextTag() throws ASN1Exception {
		long len = getTLVLength();

		try {
			if (len == -1) // Indefinite length 
			{
				// This uses the same level counting as decodeAnyAsByteArray, but octets are
				// skipped rather than collected.
				int cnt = 0;
				skipOctets(2);
				for (cnt++; cnt>0; )
				{
					int b1;
					int b2;
					b1 = getOctet();
					b2 = getOctet();

					if (b1 == 0 && b2 == 0)
						cnt--;
					else
					{
						pushBack(b2);
						pushBack(b1);

						len = getTLVLength();
						if( len == -1 ) // Nested Indefinite length
						{
							cnt++;
							skipOctets(2);
						} else
							skipOctets(len);
					}
				}
			}
			else
			{
				skipOctets(len);
			}

		} catch (IOException e) {
			throw new ASN1Exception(e);
		}
	}

	/**
	 * Reads the next octet (assuming this is the next tag :) ) and then pushes it
	 * back. If reading the tag causes an IOException to be thrown it will be
	 * handled and rethrown as an ASN1Exception. This method allows the user to
	 * see what the next tag is in the decoding steam while still leaving it
	 * there for other methods to consume.
	 * 
	 * @return the next tag in the input.
	 * @throws ASN1Exception
	 *             upon error.
	 */
	public int peekNextTag() throws ASN1Exception {
		int b = getOctet();
		pushBack(b);
		return b;
	}

	/**
	 * Gets the length of the next TLV. At the end of this method, the decoding
	 * steam will be in the same state as before.
	 * 
	 * @return the length of the next TLV.
	 * @throws ASN1Exception
	 *             upon error.
	 * @see #peekNextValueLength()
	 */
	public int getTLVLength() throws ASN1Exception {
		int ldecoded = peekNextValueLength();
		// For indefinite length the full TLV size is unknown until the end-of-contents octets are
		// found, so -1 is passed on.
		if(ldecoded == -1 ) // Indefinite length
			return ldecoded;

		// the length octets as encoded, which BER need not keep minimal
		int t = getOctet();
		int tl = getOctet();
		pushBack(tl);
		pushBack(t);
		// n counts the length octets. It is one in short form; otherwise it is one plus the count
		// held in the low seven bits.
		int n = ((tl & 0x80) != 0) ? 1 + (tl & 0x7f) : 1;

		// Total TLV size is one tag octet, plus n length octets, plus the value. 0x30 0x82 0x01
		// 0x00 gives 256 + 1 + 3 = 260, and 0x04 0x05 gives 5 + 1 + 1 = 7.
		return ldecoded + 1 + n; // the length, the tag, and the length's
		// length
	}

	/**
	 * Gets the length of the next value (as opposed to the length of the next
	 * TLV). At the end of this method, the decoding stream will be in the same
	 * state as before.
	 * 
	 * @return the length of the next value.
	 * @throws ASN1Exception
	 *             upon error.
	 * @see #getTLVLength()
	 */
	public int peekNextValueLength() throws ASN1Exception {
		// use positions are referencing an array in the following order {tag,
		// tmplength, array of lengths}
		int[] pushb = new int[6];
		// pushb holds the tag, the first length octet and up to four further length octets. All of
		// them go back through the 8-octet pushback buffer.
		int position, indexOfTLength = 0;
		position = 0;
		int subTLength, totalLength;

		pushb[position++] = getOctet();

		pushb[indexOfTLength = position++] = getOctet();
		totalLength = pushb[indexOfTLength];
		subTLength = pushb[indexOfTLength];

		if (totalLength == 0x80)// Indefinite Length Handling
		{
			totalLength = -1;
			if( forbidIndef ) // Indefinite length
				throwASN1Exception("INDEF encoding occured");
		}
		// if one byte length
		else if ((totalLength & 0x80) == 0) {
			// Nothing to do.
		}
		// otherwise the length is multibyte
		else {
			totalLength = 0;
			subTLength &= 0x7f;

			for (int i = 0; i < subTLength; i++) {
				pushb[position++] = getOctet();
				totalLength <<= 8;
				// Length octets are combined big-endian: 0x82 0x01 0x00 gives 0x0100 = 256.
				totalLength |= pushb[indexOfTLength + i + 1];

			}
		}
		// at this point we have the count of bytes up through the length of the
		// length
		// now totalLength is the length of the actual v of the tlv

		// Push bytes back onto stream so they can be read again
		for (int i = position-1; i >=0; i--)
			pushBack(pushb[i]);

		// Every octet read above has been pushed back in reverse order, so the stream reads
		// exactly as before this call.
		return totalLength;
	}

	/**
	 * Informs the decoder that the next element in the tlv is (modally) implicit
	 * tagged. This will cause checkTag() to adjust its expectations for the next
	 * parsed tag.
	 * 
	 * @param tag
	 *            to treat as implicit for next read.
	 * @throws ASN1Exception
	 *             upon error.
	 */
	public void nextIsImplicit(int tag) throws ASN1Exception {
		implicitTag = tag;
	}

	/**
	 * @see ASN1Decoder#nextIsOptional
	 */
	public boolean nextIsOptional(int tagNumber) throws ASN1Exception {
		// If the end of level has been reached, then this optional element is not
		// present
		// obviously.

		if (!currStack.empty()) {
			// At the end of the innermost open level the element is absent. consume is false so
			// the end is left for endOf.
			if (checkEndOfElement(currStack.size(), false)) {
				return true;
			}
		}

		// If the next tag in the encoded stream equals tagValue, then this is not
		// optional
		// So we peek at the next tag and compare it with the expected one.
		int b = getOctet();

		// A tag number of 0 is reported absent only at the end of a level.
		if (tagNumber == 0) {
			pushBack(b);
			return false;
		} else {
			int nextTag = tagNumber;

			// Tag numbers 16 and 17 (SEQUENCE and SET) are always constructed, so they are
			// compared as 0x30 and 0x31.
			if (nextTag == 16 || nextTag == 17)
				nextTag |= 0x20;

			// If the next tag is an actual primitive, then the tag must match.
			if (b == nextTag) {
				pushBack(b);
				return false;
			}

			// If the next tag is constructed, the high bit must match the high bit of
			// the
			// tag expected.
			if (b == (nextTag | 0x20)) {
				pushBack(b);
				return false;
			}

			pushBack(b);
			return true;
		}
	}

	/**
	 * @see ASN1Decoder#nextIsDefault
	 */
	public boolean nextIsDefault(int tagNumber) throws ASN1Exception {
		// If the end of level has been reached, then this optional element is not
		// present

		if (!currStack.empty()) {
			if (checkEndOfElement(currStack.size(), false)) {
				return true;
			}
		}

		int b = getOctet();

		int nextTag = tagNumber;

		if (nextTag == 16 || nextTag == 17)
			nextTag |= 0x20;

		// If the next tag is an actual primitive, then the tag must match.
		if (b == nextTag) {
			pushBack(b);
			return false;
		}

		// If the next tag is constructed, the high bit must match the high bit of
		// the
		// tag expected.
		if (b == (nextTag | 0x20)) {
			pushBack(b);
			return false;
		}

		pushBack(b);
		return true;
	}
	
	/**
	 * Determine whether the next tag in the encoded stream is constructed.
	 * 
	 * @return the constructed flag
	 * @throws ASN1Exception
	 *             thrown when the next tag cannot be read.
	 */
	public boolean nextTagConstructed() throws ASN1Exception {
		int b = peekNextTag();
		
		// Bit 0x20 of the identifier octet is the constructed flag.
		if ( (b & 0x20) != 0 )
			return true;
		else
			return false;
	}

	/**
	 * Used to reset the decoder with a new input stream. Throws away any
	 * internal information.
	 * 
	 * @param newInput the input stream to read from.
	 * @return the given input stream.
	 */
	public InputStream setInputStream(InputStream newInput) {
		InputStream oldInput = newInput;
		// Unlike the constructors, this does not wrap the new stream in a BufferedInputStream. The
		// open levels and the implicit tag are cleared.
		input = new PushbackInputStream(newInput, 8);

		readOctets = 0;
		currStack.removeAllElements();
		implicitTag = 0;

		return oldInput;
	}

	/**
	 * Throws an exception that encapsulates the thrown exception and the message
	 * passed in.
	 * 
	 * @exception ASN1Exception
	 *                always. Encapsulates <code>ex</code> and passes that
	 *                causal exception to higher levels for processing.
	 */

	protected void throwASN1Exception(Exception ex) throws ASN1Exception {
		throw new ASN1Exception(ex);
	}

	/**
	 * Throws an exception that encapsulates the mwssage passed in.
	 * 
	 * @exception ASN1Exception
	 *                always. Passes the message to high levels for processing.
	 */

	protected void throwASN1Exception(String message) throws ASN1Exception {
		throw new ASN1Exception(message);
	}

	/**
	 * Throws an exception that encapsulates the thrown exception and the message
	 * passed in.
	 * 
	 * @exception ASN1Exception
	 *                always. Encapsulates <code>ex</code> and passes that
	 *                causal exception along with <code>message</code> to
	 *                higher levels for processing.
	 */

	protected void throwASN1Exception(Exception ex, String message)
			throws ASN1Exception {
		throw new ASN1Exception(ex, message);
	}

	public void nextHasSizeConstraints( long low, long high ) throws ASN1Exception
	{
		// Size and alphabet constraints are not checked while decoding.
		return;
	}

	public void nextHasAlphabetConstraint( String alphabet)
		throws ASN1Exception
	{
		return;
	}
}
