/*
 * Decodes ASN.1 values in BER form from a byte array or stream. Each decodeX call first reads the
 * identifier and length octets into the shared fields tag, valueLength and constructed. It then
 * has checkTag compare the tag with the expected one, or with a pending tag set by nextIsImplicit,
 * and reads the value octets. Sequence, set and explicit decoding push a DecStatus holding the
 * tag, length and running octet count, and return the new stack depth. Callers later pass that
 * depth to endOf to detect and pop the end of the element. Look-ahead methods read octets and
 * unread them through the pushback buffer, keeping readOctets in step with the stream position.
 */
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
 *BER Decoder
 *@see ASN1
 *@see ASN1Decoder
 */
public class BERDecoder extends ASN1Decoder {
	
	/** Input Strean. Decoded byte stream  */
	protected PushbackInputStream input; 
	/** Constructed attribute of the tag */  
	protected boolean constructed;
	
	/** Length of value part */
	protected int valueLength;
	/** Current tag */
	protected int tag;
	/** Implicit tag */
	protected int implicitTag;
	/** Stack */
	protected Stack currStack;
	/** Current Stack Size */
	protected int stackPos;
	/** Octets read */
	protected int readOctets;
	
	/* True if INDEF encoding is not allowed */
	protected boolean forbidIndef = false;

	/** Minimum value of stack size */
	public final static int SIZE_MIN = 0;
	
	/** Default stack chunk size */
	public final static int DEFAULT_STACK_CHUNK_SIZE = 64;


	/** Constructor 
	 *  @param data byte array to be decoded
	 */
	public BERDecoder(byte[] data) {
		// Decodes the whole array by delegating with offset 0 and the full length.
		this(data, 0, data.length);
	}
	/** Constructor 
	 *  @param data byte array to be decoded
	 *  @param offset start pointer of 'data'
	 *  @param len size of data to be decoded
	 */
	public BERDecoder(byte[] data, int offset, int len) {
		ByteArrayInputStream bais = new ByteArrayInputStream(data, offset, len);
		// The pushback buffer holds 8 octets, enough for peekNextValueLength, which unreads up to
		// 6 (identifier, first length octet and up to 4 more).
		input = new PushbackInputStream(new BufferedInputStream(bais), 8);

		// readOctets counts octets consumed so far; DecStatus entries and endOf compare against it
		// to find where a definite-length element ends.
		readOctets = 0;
		currStack = new Stack();
		implicitTag = 0;
	}
	
	/** Constructor 
	 *  @param in input stream to be decoded
	 */
	public BERDecoder(InputStream in) {
		input = new PushbackInputStream(new BufferedInputStream(in), 8);

		readOctets = 0;
		currStack = new Stack();
		implicitTag = 0;
	}

	/** Define decoder behavior for decoding indefinte length-encoding scheme.
	 * by default, indefinite-length encoding is allowed.
	 */
	public void allowIndefiniteLength(boolean allow) {
		// The field stores the inverse, so allowing indefinite length clears forbidIndef.
		forbidIndef = !allow;
	}	
	
	public boolean IndefiniteLengthAllowed() {
		return (!forbidIndef);
	}
	
	/** Pushback an octet */
	protected void pushBack(int b) throws ASN1Exception {
		try {
			// If unread fails, for example because the pushback buffer is full, the exception is
			// raised before readOctets is decremented.
			input.unread(b);
		}
		catch( IOException ex ) {
			ex.printStackTrace();
			throwASN1Exception(ex);
		}
		// Decrementing keeps readOctets equal to the real stream position after an octet is
		// returned to the stream.
		readOctets--;
	}
	
	/** Get an octet */
	protected int getOctet() throws ASN1Exception {
		int ret = 0;

		try {
			ret = input.read();
		}
		catch( IOException ex ) {
			ex.printStackTrace();
			throw new ASN1Exception( ex );
		}
		// read returns -1 at end of stream, which becomes an ASN1Exception with message "EOS"
		// instead of a value.
		if( ret < 0 ) {
			throwASN1Exception("EOS");
		}
		readOctets++;
		return ret;
	}
	
	/** Get an octet array */
	protected byte[] getOctets(int len) throws ASN1Exception {
		// Indefinite length arrives here as -1 and is rejected, so value decoders cannot read an
		// indefinite-length primitive.
		if( len < 0 ) {
			throwASN1Exception("Invalid length");
		}
		// The buffer starts at no more than 8192 octets and doubles as data arrives, so a large
		// declared length is not allocated up front; for len 20000 the sizes go 8192, 16384,
		// 20000.
		byte[] ret = new byte[Math.min(len, 8192)];
		int l;
		int idx = 0;
		
		try {
			while( idx < len ) {
				if( idx == ret.length ) {
					byte[] grown = new byte[(int)Math.min((long)len, 2L * ret.length)];
					System.arraycopy(ret, 0, grown, 0, idx);
					ret = grown;
				}
				// read may return fewer octets than asked, so the loop continues until idx reaches
				// len; len 0 returns an empty array without reading.
				l = input.read(ret, idx, ret.length - idx);
				if( l < 0 ) {
					throwASN1Exception("EOS");
				}
				idx += l;
				readOctets += l;
			}
		}
		catch( IOException ex ) {
			throwASN1Exception(ex);
		}
		return ret;
	}
	
	public String toString() {
		return "BER";
	}
	
	protected void decodeFinishing() {
		implicitTag = 0;
		tag = 0;
	}
	
	protected boolean decodeTagAndLength() throws ASN1Exception {
		// The identifier is taken as a single octet and kept whole, class and constructed bit
		// included, for comparison in checkTag.
		tag = getOctet();
		
		if( (tag & ASN1Tag.TAG_CONSTRUCTED) != 0 ) {
			constructed=true;
		}
		else {
			constructed=false;
		}

		int tl = getOctet();

		// A first length octet of 0x80 marks indefinite length, recorded as valueLength -1.
		if( tl == 0x80 ) {
			valueLength = -1;
			if( forbidIndef ) {
				throwASN1Exception("INDEF encoding occured");
			}
		}
		else if ((tl & 0x80) == 0) {
			// Short form: the octet is the length itself, e.g. 0x05 gives 5.
			valueLength = tl;
		}
		else {
			// Long form: the low 7 bits count the following length octets, at most 4; 0x82 0x01
			// 0x2C gives 0x012C = 300. A 4-octet length with its top bit set overflows to a
			// negative int and is rejected.
			valueLength = 0;
			int ll = tl & 0x7f;
			if( ll > 4 ) {
				throwASN1Exception("Invalid length encoding");
			}
			for( int i=0; i < ll; i++ ) {
				tl = getOctet();
				valueLength = (valueLength << 8) | tl;
			}
			if( valueLength < 0 ) {
				throwASN1Exception("Invalid length encoding");
			}
		}
		return true;
	}


	protected boolean checkTag(int required) throws ASN1Exception {

		// An implicit tag replaces the identifier but keeps the constructed form of the required
		// type, so with required 0x30 an implicit context tag 0x80 is checked as 0xA0.
		if( ((required & ASN1Tag.TAG_CONSTRUCTED) != 0) && (implicitTag != 0) ) {
			implicitTag |= ASN1Tag.TAG_CONSTRUCTED;
		}
		if (implicitTag != 0) {
			if (implicitTag != tag ) {
				throwASN1Exception("Invalid Tag Implicit Tag required");
			}
		} else {
			if( tag != required ) {
				throwASN1Exception("Invalid Tag");
			}
		}
		// The implicit tag applies to one element only and is cleared after each check.
		implicitTag=0;
		return true;
	}
	
	public boolean decodeBoolean() throws ASN1Exception {		
		boolean ret = false;
		int b;

		decodeTagAndLength();
		checkTag(ASN1Tag.BOOLEAN);
		// Any nonzero value octet makes the result true; a zero-length value yields false.
		int remaining = valueLength;
		while (remaining>0) {
			b = getOctet();
			remaining--;
			if (b!=0) ret = true;
		}
		return ret;
	}
	
	public int decodeIntegerAsInt() throws ASN1Exception {
		// intValue keeps only the low 32 bits of a larger integer.
		return decodeInteger().intValue();
	}
	
	public long decodeIntegerAsLong() throws ASN1Exception {
		return decodeInteger().longValue();
	}

	public BigInteger decodeInteger() throws ASN1Exception {
		BigInteger ret = null;

		decodeTagAndLength();
		checkTag(ASN1Tag.INTEGER);

		// The BigInteger constructor reads big-endian two's complement, so 0xFF gives -1 and 0x00
		// 0x80 gives 128.
		ret = new BigInteger( getOctets(valueLength) );

		return ret;
	}

	public int decodeEnumeration() throws ASN1Exception {
		BigInteger en = null;

		decodeTagAndLength();
		checkTag(ASN1Tag.ENUMERATION);

		en = new BigInteger( getOctets(valueLength) );
	
		return en.intValue();
	}



	public void decodeNull() throws ASN1Exception {		
		decodeTagAndLength();
		checkTag(ASN1Tag.NULL);
	}

	/**
	 * Cut to the length of the digits kept, this pattern gives the SimpleDateFormat layout.
	 */
	static private final String genTimeFormat =
		"yyyyMMddHHmmss.SSSZ";

	public Date decodeGeneralizedTime() throws ASN1Exception {		
      Date ret = null;

		decodeTagAndLength();
		checkTag(ASN1Tag.GENERALIZEDTIME);
		
		int tl = 0;
		String tF = null;
		try {
			String dateString = new String(getOctets(valueLength),"ISO8859_1");
			// The suffix is one character for Z or five for a +hhmm/-hhmm offset. For example, 14
			// digits plus Z has length 15, so the switch sees 15 and keeps tl = 14. Fraction forms
			// with 1 to 3 digits after the dot give 16 to 18.
			int sfx = dateString.endsWith("Z") ? 1 : 5;	// Z or +hhmm/-hhmm
			switch (dateString.length() - sfx + 1) {
			case 13:
				tl = 12; 
				break;
			case 15: 
				tl = 14;
				break;
			case 17:
				tl = 16;
				break;
			case 18: 
				tl = 17;
				break;
			case 19: 
				tl = 18;
				break;
			default:
				throwASN1Exception("Invalid GeneralizedTime Encoding");
			}
	
			String shortString = dateString.substring(0,tl);
			// Fraction digits are padded with zeros to three so SSS reads milliseconds; ".5"
			// becomes ".500", 500 ms rather than 5.
			if (tl > 15)	// fraction digits are tenths, hundredths, thousandths
				shortString = (shortString + "00").substring(0, 18);
			// The format is cut to match: 12 characters give yyyyMMddHHmm, 14 give yyyyMMddHHmmss,
			// 18 give yyyyMMddHHmmss.SSS.
			tF = genTimeFormat.substring(0, shortString.length());
	
			SimpleDateFormat sdf = new SimpleDateFormat(tF);
	
			int tzIdx;
			TimeZone tz;
			tzIdx = dateString.indexOf('Z');
			if (tzIdx!=-1) {
				// Z is GMT+0
				tz=TimeZone.getTimeZone("GMT");
			} else {
				tzIdx = dateString.indexOf('+');
				if (tzIdx==-1) {
				   tzIdx = dateString.indexOf('-');
					if (tzIdx==-1) 
						throwASN1Exception("Invalid GeneralizedTime Encoding");
				}		
				// A signed offset builds a zone id such as "GMT-05:30" from "-0530": sign and
				// hours first, then a colon and minutes.
				String tzString = new String("GMT"+
								dateString.substring(tzIdx,tzIdx+3));
				tzIdx = tzIdx + 3; //skip sign and hours
				tzString = tzString.concat(":"+dateString.substring(tzIdx,tzIdx+2));
				tz = TimeZone.getTimeZone(tzString);
			}
			sdf.setTimeZone( tz );
			ret = sdf.parse(shortString);
		}
		catch (ParseException e) { throwASN1Exception(e);
		}
		catch (UnsupportedEncodingException ex) {};
		return ret;
	}

	public Date decodeUTCTime() throws ASN1Exception {		
      	Date ret = null;
      	
		decodeTagAndLength();
		checkTag(ASN1Tag.UTCTIME);
		
		try {
			String dateString = new String(getOctets(valueLength),"ISO8859_1");
			String shortString;
			SimpleDateFormat sdf;
			// If character 10 is a digit, seconds are present (YYMMDDhhmmss, 12 characters);
			// otherwise only YYMMDDhhmm is kept.
			if ((dateString.charAt(10)>='0') &&
				(dateString.charAt(10)<='9')) {
				shortString = dateString.substring(0,12);
				sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			} else {
				shortString = dateString.substring(0,10);
				sdf = new SimpleDateFormat("yyyyMMddHHmm");
			}
			// Two-digit years below 50 are placed in 20xx and the rest in 19xx, so "49" gives 2049
			// and "50" gives 1950; the year is prefixed to match the four-digit pattern.
			if( shortString.charAt(0) < '5' ) {
				shortString = new StringBuffer().append("20").append(shortString).toString();
			} else {
				shortString = new StringBuffer().append("19").append(shortString).toString();
			}
			int tzIdx;
			TimeZone tz;
			tzIdx = dateString.indexOf('Z');
			if (tzIdx!=-1) {
				// Z is GMT+0
				tz=TimeZone.getTimeZone("GMT");
			} else {
				tzIdx = dateString.indexOf('+');
				if (tzIdx==-1) {
				   tzIdx = dateString.indexOf('-');
					if (tzIdx==-1) 
						throwASN1Exception("Invalid UTCTime Encoding");
				}
				String tzString = new String("GMT"+
								dateString.substring(tzIdx,tzIdx+3));
				tzIdx = tzIdx + 3; //skip sign and hours
				tzString = tzString.concat(":"+dateString.substring(tzIdx,tzIdx+2));
				tz = TimeZone.getTimeZone(tzString);
			}
			sdf.setTimeZone(tz);
			ret = sdf.parse(shortString);
		}
		catch (ParseException e) { throwASN1Exception(e);
		}
		catch (UnsupportedEncodingException ex) {};
		return ret;
	}

	// Decode OID  ( Object Identifier Values )
	public ASN1OID decodeObjectIdentifier() throws ASN1Exception {		
      	ASN1OID ret = new ASN1OID();
      	
		decodeTagAndLength();
		checkTag(ASN1Tag.OID);

		// The raw content octets are handed to ASN1OID.decode for conversion.
		byte[] oidBytes = getOctets(valueLength);
		
		ret = new ASN1OID();
        ret.decode( oidBytes );

		return ret;
	}


	/**
	 * These numbers are the ASN.1 universal tags for PrintableString, VisibleString, T61String,
	 * IA5String and NumericString; octets map one-to-one to characters through ISO-8859-1.
	 */
	public String decodePrintableString() throws ASN1Exception { return decodeString(19); }
	public String decodeVisibleString()  throws ASN1Exception { return decodeString(26); }
	public String decodeT61String()  throws ASN1Exception { return decodeString(20); }
	public String decodeIA5String() throws ASN1Exception { return decodeString(22); }
	public String decodeNumericString() throws ASN1Exception { return decodeString(18); }
	protected String decodeString(int tag) throws ASN1Exception {		
	
		decodeTagAndLength();
		checkTag(tag);
		
		try {
			return new String( getOctets(valueLength), "ISO8859_1" );
		}
		catch (UnsupportedEncodingException ex) {
		
		};
		return null;

	}

	/**
	 * Each pair of octets forms one big-endian UTF-16 char, so 0x00 0x41 gives 'A'. An odd len
	 * runs past the array, and the resulting exception is wrapped by decodeBMPString.
	 */
	private char[] byteArrayToCharArray(byte[] src,int idx, int len) {
		char[] ret = new char[len/2];
		int j=0;
		for (int i=idx;i<idx+len;i=i+2) {
			// src[i]<<8 sign-extends, but the cast to char keeps only the low 16 bits, so the high
			// octet comes out right.
			ret[j] = (char)(src[i]<<8|(char)src[i+1]&0xff);
			j++;
		}
		return ret;
	}
	
	public String decodeBMPString() throws ASN1Exception {
		decodeTagAndLength();
		checkTag(ASN1Tag.BMPSTRING);
		String ret = null;
		try {
			ret = new String(byteArrayToCharArray(getOctets(valueLength),0,valueLength));
		} catch (Exception e) { throwASN1Exception(e, e.getMessage()); }
		return ret;
	}

	public String decodeUTF8String() throws ASN1Exception {		
		decodeTagAndLength();
		checkTag(ASN1Tag.UTF8STRING);
		String ret = null;

		try {
			ret = new String(getOctets(valueLength), "UTF8");
		} catch (Exception e) { throwASN1Exception(e, e.getMessage()); }

		return ret;
	}
	
	/**
	 * Same as decodeUTF8String but decodes with a caller-chosen charset; an unknown charset name
	 * becomes an ASN1Exception.
	 */
	public String decodeUTF8StringBadEncoding(String charset) throws ASN1Exception {		
		decodeTagAndLength();
		checkTag(ASN1Tag.UTF8STRING);
		String ret = null;

		try {
			ret = new String(getOctets(valueLength), charset);
		} catch (Exception e) { throwASN1Exception(e, e.getMessage()); }

		return ret;
	}



	/**
	 * Only peeks at the identifier without consuming it; returns the matching tag, or 0 when none
	 * of the list matches.
	 */
	public int decodeChoice(int[] taglist) throws ASN1Exception {		
		int t = peekNextTag();
		for (int i=0; i<taglist.length; i++) 
			if (t == taglist[i]) return t;
		return 0;
	}

	// For the Any part
	public ASN1Any decodeAny() throws ASN1Exception {		
		ASN1Any any = null;
		byte[] data=null;
		
		// getTLVLength covers the whole element, identifier and length octets included, so the
		// ASN1Any holds the complete encoding.
		int len = getTLVLength();
		if( len == ASN1Tag.INDEF_LEN ) {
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
		byte[] data=null;
		
		int len = getTLVLength();
		if( len == ASN1Tag.INDEF_LEN ) {

			if (forbidIndef) {
				throwASN1Exception("INDEF encoding occured");
			}

			// Indefinite form is copied level by level. The identifier and 0x80 are copied and
			// depth starts at 1, and each nested indefinite header raises depth. Each 00 00 pair
			// lowers depth, and definite elements are copied whole. The outermost 00 00 pair is
			// consumed but not written.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				int nextTag;
				int nextLen;
				int depth = 0;
				int l = 0;
				baos.write(getOctets(2));
				depth++;
				while( depth > 0 ) {
					nextTag = getOctet();
					nextLen = getOctet();
					if( (nextTag == 0) && (nextLen == 0) ) {
						depth--;
						if (depth > 0 ) {
							baos.write(new byte[] { 0, 0 });
						}
						continue;
					}

					// Pushed back in reverse so the identifier is read first again by
					// getTLVLength.
					pushBack(nextLen);
					pushBack(nextTag);
					l = getTLVLength();
					if( l == -1 ) {
						baos.write(getOctets(2));
						depth++;
						continue;
					}
					baos.write(getOctets(l));
				}
				baos.close();
			}
			catch( IOException ex){
				throwASN1Exception(ex.toString());
			}
			
			data = baos.toByteArray();
		} else {
			data = getOctets(len);
		}
		return data;
	}

	
	/**
	 * Records the tag, length and octet count just after the header, which endOf later uses to
	 * decide whether this element is finished.
	 */
	protected void push() {
		DecStatus stat = new DecStatus(tag, valueLength, readOctets);
		currStack.push(stat);
	}

	public byte[] decodeOctetString() throws ASN1Exception {		
			
		decodeTagAndLength();
		checkTag(ASN1Tag.OCTETSTRING);
		return getOctets(valueLength);
		
	}


	// Decode a BIT STRING: unused-bits octet followed by the bits
	public ASN1BitString decodeBitString() throws ASN1Exception {		
		
		decodeTagAndLength();
		checkTag( ASN1Tag.BITSTRING );
		int unused = getOctet();
	
		byte[] val = getOctets(valueLength-1);
		return new ASN1BitString( unused, val );
	}

	public int decodeExplicit(int tag) throws ASN1Exception {		
		
		decodeTagAndLength();
		checkTag(tag | ASN1Tag.TAG_CONSTRUCTED);

		push();
		// The returned depth is what the caller must later pass to endOf for this element.
		return currStack.size();
	}

	public int decodeSequence() throws ASN1Exception {		
		decodeTagAndLength();
		// 48 is 0x30, SEQUENCE with the constructed bit; 49 below is 0x31, SET.
		checkTag(48);

		push();
		return currStack.size();
	}

	public int decodeSet() throws ASN1Exception {		
		decodeTagAndLength();
		checkTag(49);

		push();
		return currStack.size();
	}

	public int decodeSequenceOf() throws ASN1Exception {
		return decodeSequence();
	}

	public int decodeSetOf() throws ASN1Exception {
		return decodeSet();
	}
	
	/**
	 * Acts only when x equals the current stack depth, so a check for an outer level is ignored
	 * while an inner level is open. With action false the end is only peeked at; with action true
	 * the end-of-contents pair is consumed and the level popped.
	 */
	private boolean endOf(int x, boolean action) throws ASN1Exception {
		if( currStack.size()!= x ) {
			return false;
		}
		
		DecStatus stat = (DecStatus) currStack.peek();

		// Indefinite elements end at a 00 00 pair; any other two octets are returned to the
		// stream. Definite ones ask their DecStatus with the current octet count.
		if( stat.isIndefinite() ) {
			int nextTag = getOctet();
			int nextLen = getOctet();
			
			if( (nextTag != 0) || (nextLen != 0) ) {
				pushBack(nextLen);
				pushBack(nextTag);
				return false;
			} else {
				if( ! action ) {
					pushBack(nextLen);
					pushBack(nextTag);
					return true;
				}
			}
		} else {
			if( stat.isEnd(readOctets) == false ) {
				return false;
			}
		}

		
		if(action) {
			currStack.pop();
		}
		return true;

	}

	public boolean endOf(int x) throws ASN1Exception {
		return endOf( x, true );
	}

	/**
	 * skip may return 0 without reaching the end, so one octet is read to tell a stall from end of
	 * stream, and counted as skipped.
	 */
	private void sureSkip(long l) throws IOException {
		long sl=0;

		while( l>0 ) {
			sl = input.skip(l);
			if( sl <= 0 ) {
				if( input.read() < 0 ) {
					throw new IOException("EOS");
				}
				sl = 1;
			}
			l -= sl;
			readOctets += sl;
		}
	}
	
	/**
	 * Walks the same structure as decodeAnyAsByteArray but discards the octets, including the
	 * closing 00 00 pairs.
	 */
	public void skipNextTag() throws ASN1Exception {

		long l = getTLVLength();
		try {		
			if( l == -1 ) {

				int nextTag;
				int nextLen;
				int depth = 0;
				sureSkip(2);
				depth++;
				while( depth > 0 ) {
					nextTag = getOctet();
					nextLen = getOctet();
					if( (nextTag == 0) && (nextLen == 0) ) {
						depth--;
						continue;
					}

					pushBack(nextLen);
					pushBack(nextTag);
					l = getTLVLength();
					if( l == -1 ) {
						sureSkip(2);
						depth++;
						continue;
					}
					sureSkip(l);
				}
			} else {
				sureSkip(l);
			}
		}
		catch(IOException ex) {
			throw new ASN1Exception(ex);
		}
	}

	public int peekNextTag() throws ASN1Exception {
		// The octet is read and pushed back, so the stream and readOctets are unchanged.
		int ret = getOctet();
		pushBack(ret);
		return ret;
	}

	public int getTLVLength() throws ASN1Exception {
		int ret = peekNextValueLength();
		int ll = 0;
		
		// Indefinite length is returned as -1 without a header size, leaving callers to walk the
		// nested content.
		if( ret == -1 ) return ret;

		int t = getOctet();
		int tl = getOctet();
		pushBack(tl);
		pushBack(t);
		// Header size: 0x82 means two length octets, so ll = 3 and a 300-octet value gives 1 + 3 +
		// 300 = 304.
		if( (tl & 0x80) != 0 ) {
			ll = 1 + (tl & 0x7f);
		}
		else {
			ll = 1;
		}
		return 1 + ll + ret;
	}

	public int peekNextValueLength() throws ASN1Exception {
		int[] buf = new int[6];
		int bp = 0;
		int ret = 0;;

		// Up to 6 octets are read into buf (identifier, first length octet, up to 4 more) and all
		// are unread in reverse, leaving the stream as it was.
		buf[bp++] = getOctet();
		buf[bp++] = getOctet();

		if( buf[1] == 0x80 ) {
			ret = -1;
			if( forbidIndef ) {
				throwASN1Exception("INDEF encoding occured");
			}
		}
		else if ((buf[1] & 0x80) == 0) {
			ret = buf[1];
		}
		else {
			ret = 0;
			int ll = buf[1] & 0x7f;
			if( ll > 4 ) {
				throwASN1Exception("Invalid length encoding");
			}
			for( int i=0; i < ll; i++ ) {
				buf[bp] = getOctet();
				ret = (ret << 8) | buf[bp];
				bp++;
			}
			if( ret < 0 ) {
				throwASN1Exception("Invalid length encoding");
			}
		}
		for( int i=bp-1; i >= 0; i-- ) {
			pushBack(buf[i]);
		}
		return ret;
	}

	/**
	 * Stored until the next checkTag, which uses it instead of the universal tag.
	 */
	public void nextIsImplicit(int tag) throws ASN1Exception {
		implicitTag = tag;
	}

	/**
	 * Reports the field as absent when the enclosing element has ended, found by peeking without
	 * consuming. It also does so when the next identifier matches neither tag nor tag with the
	 * constructed bit. Tag 0 always reports present.
	 */
	public boolean nextIsOptional(int tag) throws ASN1Exception {
		if( currStack.empty() == false ) {
			if( endOf(currStack.size(),false) == true ) {
				return true;
			}
		}
		
		int t = getOctet();

		if (tag == 0) {
			pushBack(t);
			return false;
		}

		if (tag==ASN1Tag.SEQUENCE
			|| tag==ASN1Tag.SET) {
			tag |= ASN1Tag.TAG_CONSTRUCTED;
		} 
		
		if( t == tag ) {
			pushBack(t);
			return false;
		}

		tag |= ASN1Tag.TAG_CONSTRUCTED;
		if( t == tag ) {
			pushBack(t);
			return false;
		}

		pushBack(t);
		return true;
	}

	/**
	 * Same test as nextIsOptional but without the tag-0 shortcut.
	 */
	public boolean nextIsDefault(int tag) throws ASN1Exception {
		if( currStack.empty() == false ) {
			if( endOf(currStack.size(),false) == true ) {
				return true;
			}
		}
		 
		int t = getOctet();

		if (tag==ASN1Tag.SEQUENCE
			|| tag==ASN1Tag.SET) {
			tag |= ASN1Tag.TAG_CONSTRUCTED;
		} 


		if( t == tag ) {
			pushBack(t);
			return false;
		}

		tag |= ASN1Tag.TAG_CONSTRUCTED;
		if( t == tag ) {
			pushBack(t);
			return false;
		}

		pushBack(t);
		return true;
	}

	public boolean nextTagConstructed() throws ASN1Exception {
		int ret = peekNextTag();
		return ((ret & ASN1Tag.TAG_CONSTRUCTED) != 0);
	}
	
	public void nextHasSizeConstraints(long from, long to) throws ASN1Exception {
		
	}

	public void nextHasAlphabetConstraint(String alphabet) throws ASN1Exception {
		
	}


	/**
	 * Unlike the constructors, the new stream is not buffered. Counters, stack and implicit tag
	 * are reset, and the argument is returned.
	 */
	public InputStream setInputStream(InputStream input) {
		InputStream ret = input;
		this.input = new PushbackInputStream(input, 8);
		readOctets = 0;
		currStack.removeAllElements();
		implicitTag = 0;
		return ret;
	}
	
	/**
	 * These helpers always throw, so code after a call to them in a method is never reached.
	 */
	protected void throwASN1Exception(Exception ex) throws ASN1Exception  {
		throw new ASN1Exception( ex );
	}
	
	protected void throwASN1Exception(String msg) throws ASN1Exception  {
		throw new ASN1Exception( msg );
	}
	
	protected void throwASN1Exception(Exception ex, String msg) throws ASN1Exception  {
		throw new ASN1Exception( ex, msg );
	}
}
