/*
 * Holds one attribute type and value pair of a distinguished name and moves it between three
 * forms: BER/DER encoding through encode and decode, parsed text through set, and several string
 * renderings. The value is kept either as text in value or as raw encoded bytes in binary, and the
 * encoding and formatting methods check binary first. A one-element tag array caches the ASN.1
 * string tag, which resolveStringTag fills lazily from oidStringTypes or from the value's
 * characters unless setEncodingRule has already fixed it. Equality and hashing both go through the
 * lowercase RFC 2253 canonical string.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1StringFactory;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.IllegalCharactersException;
import com.lordara.asn1.OIDDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.Properties;

/**
* This class represents AttributeTypeAndValue Sequence in ASN.1.
* It defines several methods for converting to a String.
* <code>toRFC2253CanonicalString</code> will return relative distinguished
* name as an <code>RFC2253</code> Canonical form.
*/
public class AVA extends ASN1Object implements Cloneable {

	/**
	* ASN.1 ObjectId for attribute type.
	*/
	protected ASN1OID type;

	/**
	* String tag of the value; -1 until it is resolved.
	*/
	protected int[] tag;
	/**
	 * Text form of the value; null when the value is held only as bytes in binary.
	 */
	protected String value;

	/**
	 * Raw encoded value used when it is not a recognised string type or hex input could not be
	 * decoded as a string; null otherwise.
	 */
	protected byte[] binary;

	/**
	 * Maps dotted attribute OIDs to the string-type names passed to
	 * ASN1StringFactory.identifyStringTag and checked by setEncodingRule; OIDs missing here fall
	 * back to identifying the tag from the value alone.
	 */
	private static Properties oidStringTypes = new Properties();

	static {
		oidStringTypes.setProperty("2.5.4.3", "DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.4", "DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.5", "PRINTABLESTRING");
		oidStringTypes.setProperty("2.5.4.6", "PRINTABLESTRING");
		oidStringTypes.setProperty("2.5.4.7", "DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.8", "DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.9", "DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.10","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.11","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.12","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.42","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.43","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.44","DIRECTORYSTRING");
		oidStringTypes.setProperty("2.5.4.46","PRINTABLESTRING");

		oidStringTypes.setProperty("1.2.840.113549.1.9.1", "IA5STRING");
		oidStringTypes.setProperty("1.2.840.113549.1.9.2", "PKCS9STRING");
		oidStringTypes.setProperty("1.2.840.113549.1.9.8", "PKCS9DIRECTORYSTRING");
		oidStringTypes.setProperty("1.3.6.1.5.5.7.9.2", "PKCS9DIRECTORYSTRING");
		oidStringTypes.setProperty("1.3.6.1.5.5.7.9.3", "PRINTABLESTRING");
		oidStringTypes.setProperty("1.3.6.1.5.5.7.9.4", "PRINTABLESTRING");
		oidStringTypes.setProperty("1.3.6.1.5.5.7.9.5", "PRINTABLESTRING");
		oidStringTypes.setProperty("0.9.2342.19200300.100.1.1", "DIRECTORYSTRING");
		oidStringTypes.setProperty("0.9.2342.19200300.100.1.3", "IA5STRING");
		oidStringTypes.setProperty("0.9.2342.19200300.100.1.25","IA5STRING");
	}


	//
	// Constructors definitions
	//
	public AVA () {
		// A tag of -1 marks the string tag as unresolved, so resolveStringTag will pick one at
		// encode or format time.
		super();
		type = new ASN1OID();
		value = null;
		tag = new int[1];
		tag[0] = -1;
		modified = true;
	}

	/**
	 * Parses text of the form type=value through set and throws IllegalArgumentException on
	 * malformed input.
	 */
	public AVA (String setup) throws IllegalArgumentException {
		this();
		set(setup);
	}

	/**
	 * No parsing here: oid goes straight to ASN1OID, so short names such as CN are not looked up.
	 */
	public AVA(String oid, String value) {
		this.type = new ASN1OID(oid);
		this.value = new String(value);
		this.tag = new int[1];
		this.tag[0] = -1;
		this.modified = true;
	}

	/**
	 * Copies the tag array and both byte arrays so later changes to the copy's arrays do not reach
	 * this instance.
	 */
	public Object clone() {
		AVA ava = new AVA();
		ava.type = (ASN1OID)this.type.clone();
		ava.value = (this.value != null) ? (new String(this.value)) : null;
		ava.tag = (int[])this.tag.clone();
		ava.binary = (this.binary != null) ? ((byte[])this.binary.clone()) : (null);
		ava.encoded = (this.encoded != null) ? ((byte[])this.encoded.clone()) : (null);
		return ava;
	}

	/**
	* Set the endoding rule for String.
	*/
	public void setEncodingRule(String rule) {
		// 12 is the UTF8String tag
		if (rule.equals("WHOLE_TO_UTF8")) {
			tag[0] = 12;
		} else if (rule.equals("DIRECTORY_STRING_TO_UTF8")) {
			// Only types listed in oidStringTypes as DIRECTORYSTRING or PKCS9DIRECTORYSTRING are
			// switched to UTF8; any other type, or any other rule name, leaves the tag unchanged.
			String stype = oidStringTypes.getProperty(type.get());
			if (stype != null) {
				if (stype.equals("DIRECTORYSTRING")) {
					tag[0] = 12;
				} else if (stype.equals("PKCS9DIRECTORYSTRING")) {
					tag[0] = 12;
				}
			}
		}
	}

	/**
	* Resolve String tag.
	*/
	private void resolveStringTag()
		throws IllegalCharactersException {
		// Zero or -1 count as unresolved; a positive tag, such as one set by setEncodingRule, is
		// kept.
		if (tag[0] <= 0) {
			String stype = oidStringTypes.getProperty(type.get());
			if (stype != null) {
				tag[0] = ASN1StringFactory.identifyStringTag(stype, value);
			} else {
				tag[0] = ASN1StringFactory.identifyStringTag(value);
			}
		}
	}

	//
	// Overriding Methods Definitions
	//
	public void decode(ASN1Decoder decoder) throws ASN1Exception {
		int depth = decoder.decodeSequence();
		type = decoder.decodeObjectIdentifier();
		// String-typed elements become text; any other element is kept as raw bytes so encode can
		// write it back with encodeAny.
		if ( ASN1StringFactory.isString(decoder.peekNextTag())) {
			value = ASN1Any.decodeAsString(decoder, tag);
			binary = null;
		} else {
			binary = decoder.decodeAnyAsByteArray();
			value = null;
		}
		// Closes the sequence opened by decodeSequence; depth must be the value it returned.
		decoder.endOf(depth);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception {
		int depth = encoder.encodeSequence();
		encoder.encodeObjectIdentifier(type);
		if (binary != null) {
			encoder.encodeAny(binary);
		} else {
			// The tag must be resolved first because it may still be -1 here.
			resolveStringTag();
			ASN1Any.encodeAsString(encoder, value, tag[0]);
		}
		encoder.endOf(depth);
	}

	public String getTypeName () {
		return type.getName();
	}

	public String getType () {
		return type.get();
	}

	public boolean isBinary() {
		if(binary != null) return true;
		return false;
	}

	/**
	 * Needs a text value; for an AVA where isBinary is true, use getBinaryValue instead.
	 */
	public String getValue () {
		return new String(value);
	}

	public byte[] getBinaryValue() {
		return (byte[])binary.clone();
	}

	/**
	 * Compares canonical strings, so letter case and repeated interior whitespace in string values
	 * do not affect equality.
	 */
	public boolean equals (AVA ava) {
		if (ava == null) return false;
		if (this.toRFC2253CanonicalString().equals(ava.toRFC2253CanonicalString())) {
			return true;
		}
		return false;
	}

	/**
	 * Routes any AVA argument to the typed overload; other objects are never equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof AVA))
			return false;
		return equals((AVA)o);
	}

	public void set(String setup) throws IllegalArgumentException {
		try {
			// Reads the type name up to the first '='; input without '=' is rejected.
			StringReader reader = new StringReader(setup);
			int c;
			StringBuffer buffer = new StringBuffer(setup.length());

			while (true) {
				if( (c=reader.read()) == -1)
					throw new IllegalArgumentException("Incorrect Value");

				if( (char)c != '=')
					buffer.append((char)c);
				else
					break;
			}

			// Type names are matched case-insensitively after trimming, so " cn " and "CN" both
			// map to Name.CN.
			String stype = buffer.toString().toUpperCase().trim();
			if (stype.equals("CN")) {
				this.type = Name.CN;
			} else if (stype.equals("OU")) {
				this.type = Name.OU;
			} else if (stype.equals("O")) {
				this.type = Name.O;
			} else if (stype.equals("C")) {
				this.type = Name.C;
			} else if (stype.equals("DC")) {
				this.type = Name.DC;
			} else if (stype.equals("SERIAL") || stype.equals("SERIALNUMBER")) {
				this.type = Name.SERIAL;
			} else if (stype.equals("UID")) {
				this.type = Name.UID;
			} else if (stype.equals("L")) {
				this.type = Name.L;
			} else if (stype.equals("S") || stype.equals("ST")) {
				this.type = Name.ST;
			} else if (stype.equals("STREET")) {
				this.type = Name.STREET;
			} else if (stype.equals("T")) {
				this.type = Name.T;
			} else if (stype.equals("GIVENNAME")) {
				this.type = Name.GIVENNAME;
			} else if (stype.equals("INITIALS")) {
				this.type = Name.INITIALS;
			} else if (stype.equals("GENERATION")) {
				this.type = Name.GENERATION;
			} else if (stype.equals("DNQ") || stype.equals("DNQUALIFIER")) {
				this.type = Name.DNQ;
			} else if (stype.equals("SURNAME") || stype.equals("SN")) {
				this.type = Name.SURNAME;
			} else if (stype.equals("MAIL")) {
				this.type = Name.MAIL;
			} else if (stype.equals("EMAILADDRESS") || stype.equals("EMAIL")) {
				this.type = Name.EMAIL;
			} else {
				String ostype;
				// A leading "OID." is dropped, and a name that is not a dotted OID is looked up in
				// OIDDictionary; an unknown name is rejected.
				if (stype.startsWith("OID.")) {
					ostype = stype.substring(4);
				} else {
					ostype = stype;
				}
				if (ASN1OID.isOID(ostype) == false) {
					String oid = OIDDictionary.getOIDbyName(ostype);
					if (oid == null) {
						throw new IllegalArgumentException("Invalid OID : " + ostype);
					}
					ostype = oid;
				}
				this.type = new ASN1OID(ostype);
			}

			buffer = new StringBuffer();
			char ch = 0;

			// Skips spaces and newlines between '=' and the value.
			while (true) {
				ch = (char) reader.read();
				if (ch != ' ' && ch != '\n') break;
			}

			// reader.read() returns -1 at end of input, which the char cast turns into 0xFFFF, so
			// "CN=" or "CN=   " is rejected here.
			if (ch == 0xFFFF) throw new IllegalArgumentException("Incorrect AVA");

			// A value starting with '#' is hex: each pair of digits forms one byte, and the first
			// '+', ',', ';', '>' or end of input ends it.
			if (ch == '#') { // for hex string
				char d;
				int i, k;

				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte b = 0;
				int count = 0;

				while (true) {
					i = reader.read();
					d = (char)i;

					// hex string ends with '+', ',', ';', '>' or eof
					if (i == -1 || d == '+' || d == ',' || d == ';' || d == '>') {
						break;
					} else if ((k = "0123456789ABCDEF".indexOf(Character.toUpperCase(d))) == -1) {
						throw new IllegalArgumentException("Invalid Hexa Digit : " + d);
					}
					// Odd-numbered digits complete a byte: for "4F", b is 4, then (4<<4)+15 = 79 =
					// 0x4F is written.
					if (count % 2 == 1) {
						b = (byte)(b << 4);
						b = (byte)(b + (byte)k);
						bout.write(b);
					} else {
						b = (byte)k;
					}
					count++;
				}
				if (count == 0) {
					throw new IllegalArgumentException("Zero hex digits");
				}
				if (count % 2 == 1) {
					throw new IllegalArgumentException("Odd number of hex digits");
				}
				binary = bout.toByteArray();
				// If the bytes decode as a string element, the value is kept as text and binary is
				// cleared; otherwise binary is kept and value set to null.
				try {
					this.value = ASN1Any.decodeAsString(new BERDecoder(binary), this.tag);
					this.binary = null;
				} catch (ASN1Exception x) {
					this.value = null;
				}
			} else if (ch == '"') {
				// Quoted value: everything up to the closing quote is taken, with backslash
				// escapes resolved.
				int r = reader.read();
				ch = (char)r;
				if(r == -1)
					throw new IllegalArgumentException("String did not end in Quote");

				while(ch!=  '"') {
					if(ch == '\\') {
						if( (r = reader.read())==-1)
						throw new IllegalArgumentException("Quoted string did not end in quote");
						ch = (char)r;
						// A backslash before a special character, quote or backslash yields that
						// character literally.
						if(ch == '\\' || ch == '"' || ",+=\n<>#;".indexOf(ch) >= 0) {
						} else {
							char d1 = Character.toUpperCase(ch);
							if( "0123456789ABCDEF".indexOf(d1) < 0 )
								throw new IllegalArgumentException("Invalid escaped character");
							if( (r = reader.read())==-1)
								throw new IllegalArgumentException("Quoted string did not end in quote");
							char d2 = Character.toUpperCase((char)r);
							if("0123456789ABCDEF".indexOf(d2) < 0)
								throw new IllegalArgumentException("Invalid escaped character");
							// Two hex digits form one character: "\2C" gives (2<<4)+12 = 44, a
							// comma.
							ch = (char) (("0123456789ABCDEF".indexOf(d1)<<4)+("0123456789ABCDEF".indexOf(d2)) );
						}
					}
					buffer.append(ch);
					if((r = reader.read()) == -1)
						throw new IllegalArgumentException("String did not end in Quote");
					ch = (char)r;
				}
				// Only spaces and newlines may follow the closing quote.
				while( (r=reader.read()) !=-1) {
					ch = (char)r;
					if(ch != '\n' && ch != ' ')
						throw new IllegalArgumentException("AVA had characters other than white space after terminating quote");
				}
				this.binary = null;
				// Trimming also drops spaces that were inside the quotes.
				this.value = buffer.toString().trim();
			} else {
				int r;
				// Unquoted value: read until an unescaped '+', ';', ',' or '>' or end of input;
				// any text after that delimiter is left unread and ignored, while escapes work as
				// in the quoted case.
				while(true) {
					if(ch == '\\') {
						if( (r = reader.read()) == -1)
							throw new IllegalArgumentException("Invalid escape character");
						ch = (char)r;
						if(ch == '\\' || ch == '"' || ",+=\n<>#;".indexOf(ch) >= 0) {
						} else {
							char d1 = Character.toUpperCase(ch);
							if( "0123456789ABCDEF".indexOf(d1) < 0 )
								throw new IllegalArgumentException("Invalid escaped character");

							if( (r = reader.read()) == -1)
								throw new IllegalArgumentException("Invalid escaped character");
							char d2 = Character.toUpperCase((char)r);
							if("0123456789ABCDEF".indexOf(d2) < 0)
								throw new IllegalArgumentException("Invalid escaped character");
							ch = (char) (("0123456789ABCDEF".indexOf(d1)<<4)+("0123456789ABCDEF".indexOf(d2)) );
						}
					}

					buffer.append(ch);
					r = reader.read();
					ch = (char)r;
					if(r == -1) break;
					else if(ch == '+' || ch == ';' || ch == ',' || ch == '>') break;
				}
				this.binary = null;
				this.value = buffer.toString().trim();
			}
		} catch (IOException e) {
			// The reader is built over a String, so an IOException is reported as a malformed AVA.
			throw new IllegalArgumentException("Illegal AVA : " + setup);
		}
		this.modified = true;
	}

	/**
	 * Nine well-known types get short names; any other type yields its dotted OID, whose leading
	 * digit makes the formatters switch to hex output.
	 */
	private String getShortTypeName() {
		String stype;
		if (this.type.equals(Name.CN)) {
			stype = "CN";
		} else if (this.type.equals(Name.L)) {
			stype = "L";
		} else if (this.type.equals(Name.ST)) {
			stype = "ST";
		} else if (this.type.equals(Name.O)) {
			stype = "O";
		} else if (this.type.equals(Name.OU)) {
			stype = "OU";
		} else if (this.type.equals(Name.C)) {
			stype = "C";
		} else if (this.type.equals(Name.STREET)) {
			stype = "STREET";
		} else if (this.type.equals(Name.DC)) {
			stype = "DC";
		} else if (this.type.equals(Name.UID)) {
			stype = "UID";
		} else {
			stype = this.type.get();
		}
		return stype;
	}

	/**
	 * Uses the type's full name rather than the short name; formatWithName still emits hex if that
	 * name starts with a digit.
	 */
	public String toString() {
		return this.formatWithName(this.type.getName());
	}


	/**
	* Converts AVA to the RFC 2253 canonical String form.
	*/
	public String toRFC2253CanonicalString() {
		// Starts from the short name, so types without one appear as a dotted OID and their values
		// as hex.
		String stype = this.getShortTypeName();
		StringBuffer buffer = new StringBuffer(64);
		buffer.append(stype);
		buffer.append('=');

		// Hex form is used when the value is binary or the type name begins with a digit, i.e. a
		// dotted OID.
		if((binary != null) || ( '0' <= buffer.charAt(0) && buffer.charAt(0) <= '9')) {
			buffer.append('#');
			byte[] raw;
			// Text values are DER-encoded with their resolved tag so the hex covers the whole
			// element, tag and length included.
			if(binary == null) {
				DEREncoder encoder = new DEREncoder();
				try {
					resolveStringTag();
					ASN1Any.encodeAsString(encoder, value, tag[0]);
					raw = encoder.toByteArray();
				} catch (ASN1Exception e) {
					throw new IllegalArgumentException("Failed to encode String : " + value);
				}
			} else {
				raw = binary;
			}

			for(int i = 0; i < raw.length; i++) {
				// The mask undoes sign extension: byte 0xC3 is -61, and (-61 >>> 4) & 0x0F = 0xC,
				// giving 'C'.
				buffer.append("0123456789ABCDEF".charAt((raw[i] >>> 4) & 0x0F));
				buffer.append("0123456789ABCDEF".charAt(raw[i] & 0x0F));
			}
		} else {
			char[] chs = value.toCharArray();
			int i,d,b,e;
			// Leading and trailing whitespace is skipped by moving b and e inward; an
			// all-whitespace value leaves b past e and nothing is appended.
			for(i = 0; i < chs.length; i++) {
				if(Character.isWhitespace(chs[i]) == false) break;
			}
			b = i;

			for(e = chs.length - 1; e >= 0; e--) {
				if(Character.isWhitespace(chs[e]) == false) break;
			}

			// runs of whitespace collapse to their first character
			d = 0;
			// Example: CN with value "  Foo   Bar " becomes "CN=Foo Bar" here and then "cn=foo
			// bar".
			for(i = b; i <= e; i++) {
				if(Character.isWhitespace(chs[i])) {
					if(d==1) continue;
					d = 1;
					buffer.append(chs[i]);
				} else {
					d = 0;
					// Special characters are escaped with a backslash, so a comma in the value
					// cannot be read as an RDN separator.
					if( ",+=\n<>#;".indexOf(chs[i]) >= 0) {
						buffer.append('\\');
					}
					buffer.append(chs[i]);
				}
			}
		}
		// Letter case is folded with Locale.US so comparisons and hashes do not depend on the
		// default locale.
		return buffer.toString().toUpperCase(Locale.US).toLowerCase(Locale.US);
	}

	/**
	* Converts AVA to a String form that when formatted for string-encoding
	* per X.509/LDAPv3 in RFC 2253
    */
	public String toRFC2253String() {
		// Same escaping as toString but with the short type name, so unnamed types appear as OIDs
		// with hex values.
		String stype = this.getShortTypeName();
		return this.formatWithName(stype);
	}


	/**
	* Formats the AVA as name=value, escaping special characters of the value.
	*/
	private String formatWithName(String stype) {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append(stype);
		buffer.append('=');

		// Same hex rule as the canonical form: binary values and type names starting with a digit.
		if((binary != null) || ( '0' <= buffer.charAt(0) && buffer.charAt(0) <= '9')) {
			buffer.append('#');
			DEREncoder encoder;
			byte[] raw;
			if(binary == null) {
				encoder = new DEREncoder();
				try {
					resolveStringTag();
					ASN1Any.encodeAsString(encoder, value, tag[0]);
					raw = encoder.toByteArray();
				} catch (ASN1Exception e) {
					throw new IllegalArgumentException("Failed to encode String : " + value);
				}
			} else {
				raw = binary;
			}

			for(int i = 0; i < raw.length; i++) {
				buffer.append("0123456789ABCDEF".charAt((raw[i] >>> 4) & 0x0F));
				buffer.append("0123456789ABCDEF".charAt(raw[i] & 0x0F));
			}
		} else {
			char[] chs = value.toCharArray();
			int i,b,e;
			for(i = 0; i < chs.length; i++) {
				// Only CR and LF count as edge characters here; leading or trailing spaces are
				// kept as they are.
				if(chs[i]=='\n' || chs[i]=='\r') {
					continue;
				} else {
					break;
				}
			}
			b = i;

			for(e = chs.length - 1; e >= 0; e--) {
				if(chs[e]=='\n' || chs[e]=='\r') continue;
				else break;
			}
			for(i = 0; i < chs.length; i++) {
				if (i >= b && i <= e) {
					// Inside the kept range, special characters get a backslash prefix.
					if( ",+=\n<>#;".indexOf(chs[i]) >= 0) {
						buffer.append('\\');
						buffer.append(chs[i]);
					} else {
						buffer.append(chs[i]);
					}
				} else {
					// Edge CR or LF characters are written as a backslash and two hex digits: '\n'
					// (0x0A) becomes "\0A".
					buffer.append('\\');
					buffer.append("0123456789ABCDEF".charAt(chs[i] >>> 4));
					buffer.append("0123456789ABCDEF".charAt(chs[i] & 0x0F));
				}
			}
		}
		return new String(buffer);
	}

	/**
	* Converts AVA to a String form that when formatted for string-encoding
    * per X.509/LDAPv3 in RFC 1779.
	*/
	public String toRFC1779String() {
		StringBuffer buffer = new StringBuffer(64);
		// Types without a short name below fall back to "OID." plus the dotted OID.
		String stype = "OID." + this.type.get();
		{
			String type;
			if (this.type.equals(Name.CN)) {
				type = "CN";
			} else if (this.type.equals(Name.L)) {
				type = "L";
			} else if (this.type.equals(Name.ST)) {
				type = "ST";
			} else if (this.type.equals(Name.O)) {
				type = "O";
			} else if (this.type.equals(Name.OU)) {
				type = "OU";
			} else if (this.type.equals(Name.C)) {
				type = "C";
			} else if (this.type.equals(Name.STREET)) {
				type = "STREET";
			} else {
				type = stype;
			}
			stype = type;
		}
		// An OID-style type forces hex output even for text values.
		boolean kno = false;
		if(stype.startsWith("OID.")) {
			kno = true;
		}
		buffer.append(stype);
		buffer.append('=');

		if((binary == null) && (kno == false)) {
			char[] chs = value.toCharArray();
			char ch;
			String match = ",+=\n<>#;";
			boolean requireQuote = false;

			// The bound 8 is the length of match, so every special character is checked.
			for(int i = 0; i < 8; i++) {
				ch = match.charAt(i);
				if(value.indexOf(ch) >= 0) {
					requireQuote = true;
					break;
				}
			}
			int length = value.length()-1;
			// The length >= 0 test guards the charAt calls against an empty value.
			if(requireQuote ==false && length >= 0) {
				if(value.charAt(0) == ' ' ||
					value.charAt(0) == '\n' ||
					value.charAt(length) == ' ' ||
					value.charAt(length) == '\n')
					requireQuote = true;
			}

			// Quoting is used when the value has a special character or leading or trailing space
			// or newline: O with "a,b" yields O="a,b".
			if(requireQuote) buffer.append('"');
			for(int i = 0; i < value.length(); i++) {
				ch = value.charAt(i);
				// Backslash and double quote are escaped whether or not the value is quoted.
				if (ch=='\\' || ch=='"') buffer.append('\\');
				buffer.append(ch);
			}
			if(requireQuote) buffer.append('"');
		} else {
			buffer.append('#');
			DEREncoder encoder;
			byte[] raw;
			if(binary == null) {
				encoder = new DEREncoder();
				try {
					resolveStringTag();
					ASN1Any.encodeAsString(encoder, value, tag[0]);
					raw = encoder.toByteArray();
				} catch (ASN1Exception e) {
					throw new IllegalArgumentException("Failed to encode String : " + value);
				}
			} else {
				raw = binary;
			}

			for(int i = 0; i < raw.length; i++) {
				buffer.append("0123456789ABCDEF".charAt((raw[i] >>> 4) & 0x0F));
				buffer.append("0123456789ABCDEF".charAt(raw[i] & 0x0F));
			}
		}
		return new String(buffer);
	}

	/**
	 * Hashes the same canonical string that equals compares, so equal AVAs always share a hash
	 * code.
	 */
	public int hashCode() {
		return this.toRFC2253CanonicalString().hashCode();
	}
}
