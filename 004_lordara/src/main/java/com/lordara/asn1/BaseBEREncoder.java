package com.lordara.asn1;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class BaseBEREncoder extends ASN1Encoder {

	/**
	 * Each char becomes two big-endian octets, high byte first, as BMPString needs: "Ab" gives 00
	 * 41 00 62.
	 */
	protected static byte[] charArrayToByteArray(char[] charArray) {
		byte[] bArray;

		bArray = new byte[charArray.length * 2];

		for (int i = 0, j = 0; i < charArray.length; i++, j += 2) {
			bArray[j] = (byte) ((charArray[i] & 0xff00) >>> 8);
			bArray[j + 1] = (byte) (charArray[i] & 0x00ff);
		}

		return bArray;
	}

	/**
	 * The tag octet that replaces the next tag. It is read only while specialTag is set.
	 */
	protected int implicitTag = 0;
	protected boolean specialTag = false; // if nextIsImplicit() then true
	/**
	 * Set by encodeChoice. The next tag that is not implicit is checked against it once, then it
	 * is cleared.
	 */
	protected int[] expectedTaglist;

	public void encodeAny(ASN1Any obj) throws ASN1Exception {
		byte[] ret;

		ret = obj.getEncoded();
		encodeAny(ret, 0, ret.length);
	}

	public void encodeAny(byte[] encoded) throws ASN1Exception {
		encodeAny(encoded, 0, encoded.length);
	}

	public void encodeAny(byte[] encoded, int offset, int length)
	throws ASN1Exception {
		if (offset < 0 || length > encoded.length || (length - offset) < 0 || length < 0) {
			throwASN1Exception(new IndexOutOfBoundsException());
		}
		// Empty input writes nothing, so a pending implicit tag stays pending for the next value.
		if (length == 0) {
			return;
		}

		// an implicit tag replaces the first (tag) octet
		if (specialTag) {
			// The implicit tag takes the constructed bit (0x20) of the tag octet it replaces, so
			// constructed content stays marked constructed.
			if (( encoded[offset] & 0x20 ) != 0) {
				implicitTag |= 0x20;
			}
			putOctet(implicitTag);
			specialTag = false;
		} else {
			putOctet(encoded[offset]);
		}
		// put the remainings
		putOctets(encoded, offset + 1, length -1 );
	}

	public void encodeBMPString(String str) throws ASN1Exception {
		byte[] encoded;

		encoded = charArrayToByteArray(str.toCharArray());

		// Tag 30 is BMPString, and the length is twice the char count.
		encodeTagAndLength(false, 30, encoded.length);
		putOctets(encoded, 0, encoded.length);
	}

	public void encodeBitString(ASN1BitString bstr) throws ASN1Exception {
		int unused;
		byte[] encoded;

		unused = bstr.getUnusedBits();
		encoded = bstr.getAsByteArray();

		// The contents are the unused-bits octet plus the data, hence the + 1: three data bytes
		// give length 4.
		encodeTagAndLength(false, 3, encoded.length + 1);
		putOctet(unused);
		putOctets(encoded, 0, encoded.length);
	}

	public void encodeBoolean(boolean b) throws ASN1Exception {
		encodeTagAndLength(false, 1, 1);
		if (b) {
			putOctet(0xff); // always 0xff for BER encoding
		} else {
			putOctet(0x00);
		}
	}

	/**
	 * tag is not used here. Only the allowed list is kept, and the next encodeTag checks it.
	 */
	public void encodeChoice(int tag, int[] difftaglist) throws ASN1Exception {
		expectedTaglist = difftaglist;
	}

	public boolean encodeDefault() throws ASN1Exception {
		return false;
	}

	/**
	 * This trims like encodeInteger but writes tag 10 (ENUMERATED).
	 */
	public void encodeEnumeration(int enumerated) throws ASN1Exception {
		// BigInteger.toByteArray() gives the two's-complement form,
		// so a positive value keeps a leading 0x00 when its top bit is set.
		byte[] encoded;
		BigInteger bignum;

		bignum = BigInteger.valueOf(enumerated);
		encoded = bignum.toByteArray();

		// STEP 1. determine first valid byte
		int i = 0;
		if(encoded.length > 1) {
			while(true) {
				if((encoded[i] == 0x00) && ((encoded[i+1] & 0x80) == 0) ) {
					// positive value
					// if 00xx xxxx, then 0xxx xxxx, if 00 is stripped
					// leading 0's are stripped away
					i++; // just skip
				} else if(((encoded[i] == 0xFF) && ((encoded[i+1] & 0x80) != 0))) {
					i++;
				} else { // no X00..0, no X11..1
					break;
				}
			}
		}
		// i has position of first valide byte
		encodeTagAndLength(false, 10, encoded.length - i);
		putOctets(encoded, i, encoded.length - i);
	}

	////////////////////////////
	// ASN.1 string encoding
	////////////////////////////

	public void encodeGeneralizedTime(Date date) throws ASN1Exception {
		TimeZone timeZone;
		DateFormat format;
		byte[] encoded;

		timeZone = TimeZone.getTimeZone("GMT");
		// Whole seconds only, so milliseconds are dropped.
		format = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
		format.setTimeZone(timeZone);

		encoded = format.format(date).getBytes();
		encodeTagAndLength(false, 24, encoded.length);
		putOctets(encoded, 0, encoded.length);
	}

	// GeneralizedTime (Zulu) formats, from millisecond down to second precision
	private static final String[] timeFormat = {
		"yyyyMMddHHmmss.SSS'Z'",
		"yyyyMMddHHmmss.SS'Z'",
		"yyyyMMddHHmmss.S'Z'",
		"yyyyMMddHHmmss'Z'",
	};

	/**
	 * Encodes the date as GeneralizedTime in Zulu time, writing only as many
	 * fraction-of-second digits as the milliseconds need (none if they are zero).
	 */
	public void encodeGeneralizedTimeMillis(Date date) throws ASN1Exception {
		TimeZone	timeZone;
		DateFormat	format;
		byte[]		encoded;
		long		time = date.getTime();
		String		tf;

		// Zero milliseconds use the form without a fraction. Any other value gets three digits,
		// which are trimmed below.
		if(time%1000 == 0)
			tf = timeFormat[3];
		else
			tf = timeFormat[0];

		timeZone = TimeZone.getTimeZone("GMT");
		format = new SimpleDateFormat(tf);
		format.setTimeZone(timeZone);

		String str = format.format(date);
		// This compares references, which holds because tf always comes from timeFormat. Trailing
		// zeros are cut, so .250Z becomes .25Z and .500Z becomes .5Z. At least one digit stays,
		// since the milliseconds are not zero here.
		if(tf != timeFormat[3])
			str = str.replaceAll("0+Z$", "Z");
		encoded = str.getBytes();

		encodeTagAndLength(false, 24, encoded.length);
		putOctets(encoded, 0, encoded.length);

	}

	protected void encodeGenericString(int tagNum, String value) throws ASN1Exception {
		byte[] svalue;

		// A null value writes the tag and a zero length with no contents.
		if (value == null) {
            encodeTagAndLength(false, tagNum, 0); 
        } else { 
			// getBytes() uses the platform default charset.
			svalue = value.getBytes();

			encodeTagAndLength(false, tagNum, svalue.length);
			putOctets(svalue, 0, svalue.length);
		}
	}

	public void encodeIA5String(String value) throws ASN1Exception {
		encodeGenericString(22, value);
	}

	public void encodeInteger(int integer) throws ASN1Exception {
		encodeInteger(BigInteger.valueOf(integer));
	}

	public void encodeInteger(long lvalue) throws ASN1Exception {
		encodeInteger(BigInteger.valueOf(lvalue));
	}

	/**
	 * The contents are the big-endian two's-complement bytes: 200 gives 00 C8 and -1 gives FF.
	 */
	public void encodeInteger(BigInteger bignum) throws ASN1Exception {
		byte[] encoded;

		// STEP 1. get encoded
		encoded = bignum.toByteArray();

		// STEP 2. determine first valid byte
		int i = 0;
		if(encoded.length > 1) {
			while(true) {
				if((encoded[i] == 0x00) && ((encoded[i+1] & 0x80) == 0) ) {
					// positive value
					// if 00xx xxxx, then 0xxx xxxx, if 00 is stripped
					// leading 0's are stripped away
					i++; // just skip
				} else if(((encoded[i] == 0xFF) && ((encoded[i+1] & 0x80) != 0))) {
					i++;
				} else { // no X00..0, no X11..1
					break;
				}
			}
		}
		// i has position of first valide byte
		encodeTagAndLength(false, 2, encoded.length - i);
		putOctets(encoded, i, encoded.length - i);
	}

	/*
	 * encodeLength(length) in BER handles ASN.1 length part
	 * It handles primitive and constructed length both.
	 * For indefinite length (-1), the single octet 0x80 is written.
	 */
	protected void encodeLength(int length) throws ASN1Exception {
		String l;
		BigInteger ilen;
		byte[] sh_en;
		int spos, epos;

		if (length == 0) {
			putOctet(0x00);
			return;
		}

		if (length == -1) {
			putOctet(0x80);
			return;
		}

		if (length < 128) {
			// short form
			putOctet(length); // fill MSB as 0
			return;
		} else {
			// long form

			// convert length to string representation
			l = Integer.toString(length);
			ilen = new BigInteger(l);
			sh_en = ilen.toByteArray();

			// remove sign byte if exists
			spos = 0;
			epos = sh_en.length;
			if (sh_en[0] == 0) {
				spos = 1;
				epos = sh_en.length - 1;
			}
			// count number in length octect
			putOctet(0x80 | epos);

			// put length value
			putOctets(sh_en, spos, epos);
		}
	}

	public void encodeNull() throws ASN1Exception{
		encodeTagAndLength(false, 5, 0);
	}


	public void encodeNumericString(String value) throws ASN1Exception {
		encodeGenericString(18, value);
	}

	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception {
		byte[] oiddata = oid.encode();

		// A null from oid.encode() is rejected before any octet of this value is written.
		if (oiddata == null) {
			throwASN1Exception("Invalid OID");
		}

		encodeTagAndLength(false, 6, oiddata.length);
		putOctets(oiddata, 0, oiddata.length);
	}

	public void encodeObjectIdentifier(String oid) throws ASN1Exception {
		encodeObjectIdentifier(new ASN1OID(oid));
	}

	public void encodeOctetString(byte[] value, int begin, int length) throws ASN1Exception {

		encodeTagAndLength(false, 4, length);

		putOctets(value, begin, length);
	}

	public void encodePrintableString(String value) throws ASN1Exception {
		encodeGenericString(19, value);
	}

	public void encodeT61String(String value) throws ASN1Exception {
		encodeGenericString(20, value);
	}

	/**
	 * Encode tag.
	 * @return number of octets used.
	 */
	protected int encodeTag(boolean isConstructed, int tagNum) throws ASN1Exception {
		// An implicit tag from nextIsImplicit replaces this tag once and skips the expectedTaglist
		// check.
		if (specialTag) {
			if (isConstructed) {
				implicitTag |= 0x20;
			}
			putOctet(implicitTag);
			specialTag = false;
		} else {
			if(expectedTaglist != null) {
				boolean bmember = false;
				for (int i=0; i<expectedTaglist.length; i++) {
					if (tagNum == expectedTaglist[i]) {
						bmember = true;
						break;
					}
				}

				// assign null to give back to gc.
				expectedTaglist = null;

				// The list was already cleared, so a failed check does not carry over to the next
				// tag.
				if (bmember == false) {
					throwASN1Exception(
						"Unexpected Tag : " + ASN1Tag.tagToString(tagNum)
					);
				}
			}

			// Bit 0x20 marks constructed, so SEQUENCE (16) becomes 0x30.
			if (isConstructed) {
				tagNum |= 0x20;
			}
			putOctet(tagNum);
		}
		// only single-octet tags are written,
		// hence always 1 ( # of octets used)
		return 1;
	}

	protected void encodeTagAndLength(boolean isConstructed, int tagNum, int length)
	throws ASN1Exception {
		encodeTag(isConstructed, tagNum);
		encodeLength(length);
	}

	public void encodeUTCTime(Date date) throws ASN1Exception {
		TimeZone timeZone;
		DateFormat format;
		byte[] encoded;

		timeZone = TimeZone.getTimeZone("GMT");
		format = new SimpleDateFormat("yyMMddHHmmss'Z'");
		format.setTimeZone(timeZone);

		encoded = format.format(date).getBytes();
		encodeTagAndLength(false, 23, encoded.length);
		putOctets(encoded, 0, encoded.length);
	}

	public void encodeUTF8String(String str) throws ASN1Exception {
		byte[] encoded = null;

		try {
			encoded = str.getBytes("UTF8");
		} catch (Exception e) {
			e.printStackTrace();
			throwASN1Exception(e, "Unsupported Encoding");
		}

		// throwASN1Exception always throws, so encoded is set when this runs.
		encodeTagAndLength(false, 12, encoded.length);
		putOctets(encoded, 0, encoded.length);
	}

	public void nextHasAlphabetConstraint(String characterSet) throws ASN1Exception {
	}

	public void nextHasSizeConstraints(long min, long max) throws ASN1Exception {
	}

	/**
	 * This applies to the next tag written only. encodeTag, encodeAny and DEREncoder's constructed
	 * methods clear the flag once they use it.
	 */
	public void nextIsImplicit(int tagNum) throws ASN1Exception {
		specialTag = true;
		this.implicitTag = tagNum;
	}

	/**
	 * Every encode method reaches the output only through these two.
	 */
	protected abstract void putOctet(int b) throws ASN1Exception;
	protected abstract void putOctets(byte[] octets, int position, int length)
		throws ASN1Exception;

	protected void throwASN1Exception(Exception e) throws ASN1Exception {
		throw new ASN1Exception(e);
	}

	protected void throwASN1Exception(Exception e, String msg) throws ASN1Exception {
		throw new ASN1Exception(e, msg);
	}

	protected void throwASN1Exception(String msg) throws ASN1Exception {
		throw new ASN1Exception(msg);
	}
}
