package com.lordara.asn1;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
class BaseBEREncoder
Base BER Encoder for Basic encoding rule of ASN.1
*/
abstract public class BaseBEREncoder extends ASN1Encoder {
	///////////////////////////////////////////////////////////////////
	// Protected                                                     //

	/**
	Implicit tag for next field.
	*/
	protected int implicitTag = 0;
	/**
	Boolean value whether next field is implicit or not.
	*/
	protected boolean specialTag = false;
	/**
        The expected tag list for optionality which allows more than one type. 
	*/
	protected int[] expectedTaglist;

	/**
	 * Every encode method writes its output only through putOctet and putOctets, so a subclass
	 * that overrides these two sees every octet that is written.
	 */
	abstract protected void putOctet(int v) throws ASN1Exception;

	abstract protected void putOctets(byte[] v, int s, int l)
		throws ASN1Exception;





	///////////////////////////////////////////////////////////////////
	// Encode Tag lengths and values                                 //
	protected int encodeTag(boolean constructed, int tag)
		throws ASN1Exception
	{
		return encodeTag(constructed, tag, true);
	}

	/**
	 * Resolves the final tag and returns it. When real_encode is false nothing is written, but a
	 * pending implicit tag and an expected-tag list are still used up by this call.
	 */
	protected int encodeTag(boolean constructed, int tag, 
                                boolean real_encode)
		throws ASN1Exception
	{
		// A pending implicit tag replaces the caller's tag and is cleared at once, so it applies
		// only to the very next field.
		if ( specialTag ) {
			tag = implicitTag;
			specialTag = false;
		}
		// The constructed bit is added after the implicit substitution, so an implicitly tagged
		// SEQUENCE still keeps its constructed bit.
		if ( constructed ) 
			tag |= ASN1Tag.TAG_CONSTRUCTED;	// bit-6
		// Expected tags are compared with the full tag, constructed bit included. The list is
		// cleared before any throw, so a failed check does not carry over to later fields.
		if ( expectedTaglist != null ) {
			boolean isValid = false;
			for ( int i = 0; i < expectedTaglist.length; i++ ) {
				if ( tag == expectedTaglist[i]) {
					isValid = true;
					break;
				}
			}
			expectedTaglist = null;
			if ( !isValid )
				throwASN1Exception(	
				   "Unexpected Tag : "+ASN1Tag.tagToString(tag));
		}
			
		if ( real_encode )
			putOctet(tag);

		return tag;
	}

        /**
         Encode ASN1 Length objects. As specification of X.680, length 
         could be long form of definite and indefinite.
         <pre>
         Length ::= Short-length | Long-length | Indefinite-length
         Short-length ::= 1-octet  -- in range 0 to 127
         Long-length ::= 2-octet... -- in range 0 to 2^1016
         Indefinite-length ::= 1-octet(10000000)
         </pre>
        */
	protected void encodeLength(int length) throws ASN1Exception
	{
		int idx, octet_cnt;
		byte []octets;

		// Zero and values below 128 use the single-octet short form.
		if ( length == 0 ) {	// zero length
			putOctet(0);
			return;
		}
			
		// The indefinite marker is tested before the range checks, so it takes precedence over
		// them.
		if ( length == ASN1Tag.INDEF_LEN ) { // an indefinite form
			putOctet(0x80);	// 1000 0000
			return;
		}

		if ( length < 0x80 ) { // single length byte form
			putOctet(length);
			return;
		}

		// Long form. The length is laid out as four big-endian octets and its leading zero octets
		// are skipped. For example, 300 = 0x012C gives idx 2, count 2 and the output 82 01 2C.
		octets = new byte[4];
		octets[0] = (byte)(length >> 24);
		octets[1] = (byte)(length >>> 16);
		octets[2] = (byte)(length >>> 8);
		octets[3] = (byte)(length);
		if ( length > 0xff ) { // 2 or more bytes
			if ( length > 0xffff ) { // 3 or more bytes
				if ( length > 0xffffff ) { // 4 bytes
					idx = 0; octet_cnt = 4;
				} else {
					// 3 bytes
					idx = 1; octet_cnt = 3;
				}
			} else { // 2 bytes
				idx = 2; octet_cnt = 2;
			}
		} else { // 1 byte
			idx = 3; octet_cnt = 1;
		}

		// The high bit marks the long form, and the low bits hold the number of length octets that
		// follow.
		putOctet(octet_cnt | 0x80);

		putOctets(octets, idx, octet_cnt);
	}

	protected void encodeTagAndLength(boolean constructed, 
			int tag, int length) throws ASN1Exception
	{
		encodeTag(constructed, tag);
		encodeLength(length);
	}


	/**
	Encode first octet as TRUE or FALSE. 00 is default of FALSE, otherwise
	TRUE.
	*/
	public void encodeBoolean(boolean v) throws ASN1Exception
	{
		// TRUE is always written as 0xff, the only TRUE value DER accepts.
		encodeTagAndLength(false, ASN1Tag.BOOLEAN, 1); // BOOLEAN
		if ( v == true )
			putOctet(0xff); // TRUE
		else
			putOctet(0x00); // FALSE
	}


	/**
	Encode the input integer value. The integer are stored in 2's complement
	form.
	*/
	public void encodeInteger(int int_v) throws ASN1Exception
	{
		encodeInteger(BigInteger.valueOf(int_v));
	}

	public void encodeInteger(long long_v) throws ASN1Exception
	{
		encodeInteger(BigInteger.valueOf(long_v));
	}

        /**
         * Encode ASN.1 INTEGER. Be carefule of positive integer which is that
         * first bit is 1, so encoded octet is negative.
         * <pre>
         * INTEGER ::= int_value
        </pre>
        */
	public void encodeInteger(BigInteger bigint_v) throws ASN1Exception
	{
		// toByteArray returns big-endian two's complement. The loop skips leading octets that only
		// repeat the sign. For example, 128 gives 00 80, and both octets are kept because 0x80 has
		// its high bit set.
		int start = 0;
        	byte []val = bigint_v.toByteArray();

		if ( val.length > 1 ) {
			while (start < val.length &&
               		((val[start] == 0 && (val[start + 1] & 0x80) == 0) ||
	             	 (val[start] == 255 && (val[start + 1] & 0x80) != 0)))
                		start++;
        	}

		encodeTagAndLength(false, ASN1Tag.INTEGER, val.length - start); // INTEGER
		putOctets(val, start, val.length - start);
	}

        /**
         Encode ASN.1 NULL. This only encode the tag and length and 
         never encode value.
         NULL ::= tag and length
        */
	public void encodeNull() throws ASN1Exception
	{
		encodeTagAndLength(false, ASN1Tag.NULL, 0); // NULL
	}

        /**
         Encode ASN.1 ENUMERATED. This is  basically like 
         ASN1BEREncoder#encodeInteger().
        */
	public void encodeEnumeration(int int_v) throws ASN1Exception
	{
		int start = 0;
        	byte []val = BigInteger.valueOf(int_v).toByteArray();

		if ( val.length > 1) {
			while (start < val.length &&
			((val[start] == 0 && (val[start + 1] & 0x80) == 0) ||
			(val[start] == 255 && (val[start + 1] & 0x80) != 0)))
                		start++;
        	}

		encodeTagAndLength(false, ASN1Tag.ENUMERATION, val.length - start); // ENUMERATED
		putOctets(val, start, val.length - start);
	}

        /**
         Encode ASN.1 UTCTime. This will be encoded as `yymmddhhmmss[Z]` 
         form.
         UTCTime ::= "yymmddhhmmss[Z]"
            <li> two left-most digit of year
            <li> two middle digit is month with in [1,12].
            <li> two rightmost digit is day with in [1,31].
            <li> two hour digits in 24 hour clock.
            <li> two digit of minutes
            <li> two digit of seconds
            <li> `Z` postfix means that time is GMT. otherwise local time
          </ul>
        */
	public void encodeUTCTime(Date d1) throws ASN1Exception
	{
		byte []val;
		// The date is formatted in GMT so that the fixed 'Z' suffix is correct whatever the
		// default time zone is. The result is always 13 characters.
		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf;
		String fstr = "yyMMddHHmmss'Z'";

		sdf = new SimpleDateFormat(fstr);
		sdf.setTimeZone(tz);
		String dateStr = sdf.format(d1);

		// If the charset were ever unavailable, nothing at all would be written for this field.
		try {
			val = dateStr.getBytes("ISO8859_1");
			encodeTagAndLength(false, ASN1Tag.UTCTIME, val.length); // UTCTime
			putOctets(val, 0, val.length);
		} catch ( UnsupportedEncodingException e ) {
		}
	}

	/** 
         Encode ASN.1 GeneralizedTime type. This is same 
         as `yymmddhhmmss[Z]` except `YYYYmmddhhmmss[Z]`, which means that 
         year is represented as full 4 digits.
        */
	public void encodeGeneralizedTime(Date d1) throws ASN1Exception
	{
		String dateStr = null;
		byte []val;
		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf;
		String fstr = "yyyyMMddHHmmss'Z'";

		sdf = new SimpleDateFormat(fstr);
		sdf.setTimeZone(tz);
		dateStr = sdf.format(d1);

		try {
			val = dateStr.getBytes("ISO8859_1");
			encodeTagAndLength(false, ASN1Tag.GENERALIZEDTIME, // GeneralizedTime
						val.length);
			putOctets(val, 0, val.length);
		} catch ( UnsupportedEncodingException e ) {
		}
	}

	private static final String[] timeFormats = {
		"yyyyMMddHHmmss.SSS'Z'",
		"yyyyMMddHHmmss.SS'Z'",
		"yyyyMMddHHmmss.S'Z'",
		"yyyyMMddHHmmss'Z'"
	};

	public void encodeGeneralizedTimeMillis(Date d) throws ASN1Exception
	{
		byte []val;

		TimeZone tz = TimeZone.getTimeZone("GMT");
		SimpleDateFormat sdf;

		long td = d.getTime();
		String fstr;

		// Whole seconds are written without a fraction. Otherwise three fraction digits are
		// formatted and their trailing zeros are removed. For example, 120 ms gives ".120Z" and
		// then ".12Z".
		if ( td % 1000 == 0 ) {
			fstr = timeFormats[3];
		} else {
			fstr = timeFormats[0];
		}

		sdf = new SimpleDateFormat(fstr);
		sdf.setTimeZone(tz);
		String dateStr = sdf.format(d);
		if ( td % 1000 != 0 ) {
			// Each pass drops one zero just before 'Z'. Because td % 1000 is nonzero, some
			// fraction digit is nonzero, so the loop stops before reaching the dot.
			while ( dateStr.charAt(dateStr.length() - 2) == '0' )
				dateStr = dateStr.substring(0,
					dateStr.length() - 2) + "Z";
		}

		try {
			val = dateStr.getBytes("ISO8859_1");
			encodeTagAndLength(false, ASN1Tag.GENERALIZEDTIME, // GeneralizedTime
						val.length);
			putOctets(val, 0, val.length);
		} catch ( UnsupportedEncodingException e ) {
		}
	}

        /**
         Encode ASN.1 OBJECT IDENTIFIER represented as numeric-dotted type. 
         This implementation use ASN1OID class for encoding.
        */
	public void encodeObjectIdentifier(String OID) throws ASN1Exception
	{
		encodeObjectIdentifier(new ASN1OID(OID));
	}

        /**
         Encode ASN.1 OBJECT IDENTIFIER primitively.
        */
	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception
	{
		byte []octets = oid.encode();

		// A null result from ASN1OID.encode is treated as an invalid OID, before any tag is
		// written.
		if ( octets == null ) {
			throwASN1Exception("Invalid OID");
		}
		encodeTagAndLength(false, ASN1Tag.OID, // OBJECT IDENTIFIER
			octets.length);
		putOctets(octets, 0, octets.length);
	}

	public void encodeOctetString(byte[] v, int s, int l) 
		throws ASN1Exception
	{
		encodeTagAndLength(false, ASN1Tag.OCTETSTRING, l); // OCTET STRING
		putOctets(v, s, l);
	}

	public void encodeBitString(ASN1BitString v) throws ASN1Exception {
		int unused_bit = v.getUnusedBits();
		byte []octets = v.getAsByteArray();

		// BIT STRING content is one unused-bits octet followed by the bits, hence the length plus
		// one.
		encodeTagAndLength(false, ASN1Tag.BITSTRING, octets.length + 1); // BIT STRING
		putOctet(unused_bit);
		putOctets(octets, 0, octets.length);
	}

        /**
         Encode given input string for ASN.1 PrintableString. There is no 
         restrictions for this type.
        */
	public void encodePrintableString(String v) throws ASN1Exception
	{
		encodeGenericString(ASN1Tag.PRINTABLESTRING, v); // PrintableString
	}

        /**
         Encode ASN.1 VisibleString type. There is no restrictions for 
         this type and just wrap up encodeGenericString().
        */
	public void encodeVisibleString(String v) throws ASN1Exception
	{
		encodeGenericString(ASN1Tag.VISIBLESTRING, v); // VisibleString
	}

        /**
         Encode ASN.1 T61String type. There is no restrictions for 
         this type and just wrap up encodeGenericString().
        */
	public void encodeT61String(String v) throws ASN1Exception
	{
		encodeGenericString(ASN1Tag.T61STRING, v); // T61String
	}

        /**
         Encode ASN.1 IA5String(International Alphabet number 5) type. 
         There is no restrictions for this type and just wrap up 
         encodeGenericString().
        */
	public void encodeIA5String(String v) throws ASN1Exception
	{
		encodeGenericString(ASN1Tag.IA5STRING, v); // IA5String
	}

        /**
         Encode ASN.1 Numericstring type. There is no restrictions for 
         this type and just wrap up encodeGenericString().
        */
	public void encodeNumericString(String v) throws ASN1Exception
	{
		encodeGenericString(ASN1Tag.NUMERICSTRING, v); // NumericString
	}

        /**
         Encode given input string with assigned tag. This is 
         a convenient function and is for real encoding. 
        */
	protected void encodeGenericString(int str_tag, String v)
		throws ASN1Exception
	{
		byte []val = null;

		// A null string is encoded as an empty value rather than raising an error.
		if ( v == null ) {
			encodeTagAndLength(false, str_tag, 0);
			return;
		}
		try {
			// ISO8859_1 maps each char to one octet. Chars outside that set become the charset's
			// replacement byte.
			val = v.getBytes("ISO8859_1"); 
			encodeTagAndLength(false, str_tag, val.length);
			putOctets(val, 0, val.length);
		} catch ( UnsupportedEncodingException e ) {
		}
	}

	/**
	 * Each char becomes two big-endian octets, with UTF-16 code units passed through as they are.
	 * For example, 'A' gives 00 41.
	 */
	protected static byte [] charArrayToByteArray(char[] a) {
		int src = 0;
		int dst = 0;
		byte[] b = new byte[a.length << 1];

		while (src < a.length) {
			b[dst    ] = (byte)((a[src] >>> 8) & 0xff);
			b[dst + 1] = (byte)(a[src]);
			src++;
			dst += 2;
		}
		return b;
	}

        /**
         Encode ASN.1 BMPString type. 
        */
	public void encodeBMPString(String v) throws ASN1Exception {
		byte[] val = charArrayToByteArray(v.toCharArray());
		encodeTagAndLength(false, ASN1Tag.BMPSTRING, val.length); // BMPString
		putOctets(val, 0, val.length);
	}

        /**
         Encode UTF8String type. This depend on UTF8 and this encoding. 
         Usually this type can be use UTF-8 character set.
        */
	public void encodeUTF8String(String v) throws ASN1Exception {
			byte[] val = null;
		try {
			// On failure throwASN1Exception always throws, so val is never null below.
			val = v.getBytes("UTF8");
		} catch ( Exception e ) {
			e.printStackTrace();
			throwASN1Exception(e, "Unsupported Encoding");
		}
		encodeTagAndLength(false, ASN1Tag.UTF8STRING, val.length); // UTF8String
		putOctets(val, 0, val.length);
	}

        /**
         Encode ANY type. As definition of `ANY` that `ANY` means any 
         ASN.1 types, we simply encode this without any checking. In fact, 
         this approach allow that encodes any kind of data even binary 
         data that is encoded already. 
        */
	public void encodeAny(byte[] v) throws ASN1Exception
	{
		encodeAny(v, 0, v.length);
	}

        /**
         Encode ASN.1 ANY type. ANY means that ANY 
         ASN.1 types which is ASN1Any class.
        */
	public void encodeAny(ASN1Any Any) throws ASN1Exception
	{
		byte []b = Any.getEncoded();

		encodeAny(b, 0, b.length);
	}

        /**
         Encode ANY type from already encoded data. The first octet is 
         encoded as the tag and the remaining octets are written as they are.
        */
	public void encodeAny(byte[] v, int s, int l) throws ASN1Exception
	{
		// The range is checked before v[s] is read.
		if ( s < 0 || l < 0 || l > v.length - s )
			throwASN1Exception(new IndexOutOfBoundsException());

		/* if ANY is empty just return */
		if ( l == 0 )
			return;

		// The first octet goes through encodeTag, so a pending implicit tag or expected-tag list
		// applies to it. The remaining octets, length included, are copied unchanged.
		encodeTag((v[s] & ASN1Tag.TAG_CONSTRUCTED) != 0, v[s] & 0xff);
		putOctets(v, s + 1, l - 1);
	}

        /**
         Restrict the tag of the next field to one of the given tags.
         The choice index is not used.
        */
	public void encodeChoice(int index, int[] expectedTaglist)
		throws ASN1Exception
	{
		// index is ignored. The list restricts only the next tag that is resolved, and is then
		// cleared.
		this.expectedTaglist = expectedTaglist;
	}

	///////////////////////////////////////////////////////////////////
	// Helper function for encodeDecoder                             //
	public void nextIsImplicit(int tag) throws ASN1Exception
	{
		// Applies once, to the next tag resolved by encodeTag.
		specialTag = true;
		implicitTag = tag;
	}

        /**
         Allow that next field size is restricted within `min` and `max`.
         At this time, this is not used.
        */
	public void nextHasSizeConstraints(long min, long max)
		throws ASN1Exception
	{
	}

        /**
         Allow that next String like field have alphabet constraints type.
         At this time, this is not used.
        */
	public void nextHasAlphabetConstraint(String alphabet)
		throws ASN1Exception
	{
	}

        /**
         Throws ASN1Exception with given object. Normally, this exception is 
         the cause of this called for more information.
        */
	protected void throwASN1Exception(Exception e) throws ASN1Exception
	{
		throw new ASN1Exception(e);
	}

        /**
         Throws ASN1Exception with given description. This is a primary way 
         of throwing ASN1Exception.
        */
	protected void throwASN1Exception(String descrption) throws ASN1Exception
	{
		throw new ASN1Exception(descrption);
	}

        /**
         Throws ASN1Exception with given description and cause. This is the most 
         detail of throwing ASN1Exception.
        */
	protected void throwASN1Exception(Exception e, String description) throws
			ASN1Exception
	{
		throw new ASN1Exception(e, description);
	}

	public boolean encodeDefault() throws ASN1Exception
	{
		return false;
	}
}
