package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * General Name
 *
 */
public class GeneralName implements ASN1Type
{
	/**
	 * for absent value
	 */
	public final static int NullDN = -1;

	/**
	 * for rfc822Name
	 */
	public final static int rfc822Name = 1;

	/**
	 * for dNSName
	 */
	public final static int dNSName = 2;

	/**
	 * for x400Address
	 */
	public final static int x400Address = 3;

	/**
	 * for directoryName
	 */
	public final static int directoryName = 4;

	/**
	 * for ediPartyName
	 */
	public final static int ediPartyName = 5;

	/**
	 * for IP address
	 */
	public final static int IP = 7;

	/**
	 * for registered ID
	 */
	public final static int RID = 8;
	/**
	 * This holds one of the type constants, or NullDN. Only the field that belongs to the selected
	 * type is meaningful. The other fields can keep values from earlier calls.
	 */
	private int selected;

	/**
	 * for rfc822Name & dNSName & URI
	 */
	private String text;

	/**
	 * for directoryName
	 */
	private Name name;

	/**
	 * for otherName
	 */
	private AnotherName oname;

	/**
	 * for RID
	 */
	private ASN1OID oid;

	/**
	 * for IP
	 */
	private byte[] octs;

	/**
	 * constructor
	 */
	public GeneralName()
	{
		// name and oid are created up front because setFromString changes them in place.
		name = new Name();
		oid = new ASN1OID();
		selected = NullDN;
	}

	/**
	 * Decode from ASN.1 encoding
	 *
	 * @param decoder ASN.1 decoder object
	 * @throws ASN1Exception when decoding failed
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int seq;

		// taglist is indexed by the type constants, so taglist[t] is the context tag for type t.
		int tag = decoder.decodeChoice(taglist);

		if (tag == taglist[otherName]) {
			oname = new AnotherName();

			seq = decoder.decodeSequence();
			oname.typeid = decoder.decodeObjectIdentifier();
			// The otherName value sits inside an explicit [0] within the SEQUENCE. The explicit
			// wrapper must be closed before the SEQUENCE.
			int explicit = decoder.decodeExplicit(ASN1Tag.makeContextTag(0));
			oname.value = decoder.decodeAny();
			decoder.endOf(explicit);
			decoder.endOf(seq);
			selected = otherName;

		} else if (tag == taglist[rfc822Name]) {

			// With implicit tagging, the context tag replaces the universal IA5String tag.
			decoder.nextIsImplicit(tag);
			text = decoder.decodeIA5String();
			selected = rfc822Name;

		} else if (tag == taglist[dNSName]) {

			decoder.nextIsImplicit(tag);
			text = decoder.decodeIA5String();
			selected = dNSName;

		} else if (tag == taglist[x400Address]) {
			/*
			 * x400 Address is UN-supported.
			 */
		} else if (tag == taglist[directoryName]) {

			// directoryName is tagged explicitly because Name is itself a CHOICE in X.509.
			seq = decoder.decodeExplicit(taglist[directoryName]);
			if (name == null) {
				name = new Name();
			}
			name.decode(decoder);
			decoder.endOf(seq);
			selected = directoryName;
			// An empty decoded Name is reported as NullDN. Encoding then writes NULL_DN, which is
			// the same explicit [4] around an empty SEQUENCE.
			if (name.isNullDN())
				selected = NullDN;

		} else if (tag == taglist[ediPartyName]) {
			/*
			 * EDIPartyName is UN-supported.
			 */
		} else if (tag == taglist[6] /* URI */) {

			decoder.nextIsImplicit(tag);
			text = decoder.decodeIA5String();
			selected = URI;

		} else if (tag == taglist[IP]) {

			decoder.nextIsImplicit(tag);
			octs = decoder.decodeOctetString();
			selected = IP;

		} else if (tag == taglist[RID]) {

			decoder.nextIsImplicit(tag);
			oid = decoder.decodeObjectIdentifier();
			selected = RID;
		}
	}

	/**
	 * Encode into ASN.1 encoding
	 *
	 * @param encoder ASN.1 encoder object
	 * @throws ASN1Exception when encoding failed
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int seq;

		switch (selected) {

			case rfc822Name :
				encoder.nextIsImplicit(taglist[rfc822Name]);
				encoder.encodeIA5String(text);
			break;
			case dNSName :
				encoder.nextIsImplicit(taglist[dNSName]);
				encoder.encodeIA5String(text);
			break;
			case directoryName :
				seq = encoder.encodeExplicit(taglist[directoryName]);
				name.encode(encoder);
				encoder.endOf(seq);
			break;
			case URI :
				encoder.nextIsImplicit(taglist[URI]);
				encoder.encodeIA5String(text);
			break;
			case IP :
				encoder.nextIsImplicit(taglist[IP]);
				encoder.encodeOctetString(octs);
			break;
			case RID :
				encoder.nextIsImplicit(taglist[RID]);
				encoder.encodeObjectIdentifier(oid);
			break;
			case otherName :
				encoder.nextIsImplicit(taglist[otherName]);
				seq = encoder.encodeSequence();
				encoder.encodeObjectIdentifier(oname.typeid);
				int explicit = encoder.encodeExplicit(ASN1Tag.makeContextTag(0));
				encoder.encodeAny(oname.value);
				encoder.endOf(explicit);
				encoder.endOf(seq);
			case x400Address :
			case ediPartyName :
			break;
			// NULL_DN is written as pre-built bytes instead of encoding an empty Name.
			case NullDN :
				encoder.encodeAny(NULL_DN);
		}
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if this General Name is the same as the obj argument;
	 *      <code>false</code> otherwise.
	 */
	public boolean equals(final Object obj)
	{
		if (obj instanceof GeneralName) {
			final GeneralName gname = (GeneralName)obj;
			if (selected != gname.getType()) {
				return false;
			} else if (selected == directoryName) {
				return name.equals(gname.getName());
			} else if ((selected == URI) || (selected == rfc822Name) ||
					(selected == dNSName)) {
				return text.equals(gname.getName());
			} else if (selected == IP) {
				return java.util.Arrays.equals(octs, gname.octs);
			} else if (selected == RID) {
				// Registered IDs are compared by their dotted-string form.
				return oid.get().equals(gname.oid.get());
			}
		} else if (obj instanceof Name) {
			if (selected != directoryName) {
				return false;
			} else {
				return name.equals(obj);
			}
		} else if (obj instanceof java.net.URL) {
			if (selected != URI) {
				return false;
			} else {
				// A URL matches only when its toString is exactly equal to the stored text,
				// including case.
				return text.equals(((java.net.URL)obj).toString());
			}
		}

		return false;
	}

	/**
	 * Get General Name
	 * @return the general name
	 */
	public Object getName()
	{
		if ((selected == rfc822Name) || (selected == dNSName) ||
				(selected == URI)) {
			return (text);
		} else if (selected == directoryName) {
			return name;
		} else if (selected == IP) {
			// IP addresses have no object form here. toString gives the dotted text.
			return null;
		} else if (selected == RID) {
			return oid;
		} else {
			return null;
		}
	}

	/**
	 * Get General Name type
	 * @return the general name type
	 */
	public int getType()
	{
		return selected;
	}

	/**
	 * Does the NULL general name selected?
	 * @return true if the NULL general name is selected
	 */
	public boolean isNullName()
	{
		return selected == NullDN;
	}

	/**
	 * Set general name (rfc822Name, dNSName, URI, directoryName, RID, or IP)
	 * @param type the general name type
	 * @param name the <code>String</code> representation of the name
	 * <dl>
	 *   <dt><code>rfc822Name</code></dt>
	 *   <dd><code>String</code> represents an email address</dd>
	 *   <dt><code>dNSName</code></dt>
	 *   <dd><code>String</code> represents a DNS name</dd>
	 *   <dt><code>directoryName</code></dt>
	 *   <dd><code>String</code> represents the distinguished name</dd>
	 *   <dt><code>URI</code></dt>
	 *   <dd><code>String</code> represents a URI</dd>
	 *   <dt><code>RID</code></dt>
	 *   <dd><code>String</code> represents a registered ID (OID or its name)</dd>
	 *   <dt><code>IP</code></dt>
	 *   <dd><code>String</code> represents a host name or IP address</dd>
	 * </dl>
	 */
	public void set(int type, String name)
	{
		// Each branch changes selected only when it succeeds. A failure leaves the previous type
		// and value in place.
		if (type == directoryName) {
			this.name = new Name(name);
			selected = type;
		} else if (type == IP) {
			try {
				// A host name can trigger a DNS lookup. The result is 4 bytes for IPv4 or 16 bytes
				// for IPv6.
				octs = InetAddress.getByName(name).getAddress();
				selected = type;
			} catch (UnknownHostException e) {}
		} else if (type == RID) {
			String oid = name;
			if (ASN1OID.isOID(name) == false) {
				// An RID name missing from the dictionary leaves the object unchanged.
				if ((oid = OIDDictionary.getOIDbyName(name)) == null) {
					return;
				}
			}
			this.oid.set(oid);
			selected = type;
		} else if (name != null) {
			// These types cannot be built from a string and are ignored.
			if ((type == otherName) || (type == ediPartyName) ||
					(type == x400Address)) {
				return;
			}
			selected = type;
			text = new String(name);
		} else {
			// Reached only with a null string and a type other than directoryName, IP or RID.
			selected = NullDN;
		}
	}

	/**
	 * Set Registered ID
	 *
	 * @param rid Registered ID
	 */
	public void set(ASN1OID rid)
	{
		oid = rid;
		selected = RID;
	}

	/**
	 * Set Distinguished Name
	 *
	 * @param name Distinguished Name
	 */
	public void set(Name name)
	{
		this.name = name;
		selected = directoryName;
	}

	/**
	 * Set IP Address
	 *
	 * @param addr IP Address
	 */
	public void set(InetAddress addr)
	{
		octs = addr.getAddress();
		selected = IP;
	}

	/**
	 * Set URI
	 *
	 * @param uri URI
	 */
	public void set(URL uri)
	{
		this.text = uri.toString();
		selected = URI;
	}

	/**
	 * Set general name from a prefixed string
	 * @param name the name with one of the following prefixes
	 * <dl>
	 *   <dt><code>MAIL:</code></dt>
	 *   <dd>an email address (rfc822Name)</dd>
	 *   <dt><code>URI:</code></dt>
	 *   <dd>a URI</dd>
	 *   <dt><code>DN:</code></dt>
	 *   <dd>a distinguished name</dd>
	 *   <dt><code>IP:</code></dt>
	 *   <dd>a host name or IP address</dd>
	 *   <dt><code>DNS:</code></dt>
	 *   <dd>a DNS name</dd>
	 *   <dt><code>RID:</code></dt>
	 *   <dd>a registered ID</dd>
	 * </dl>
	 */
	public void setFromString(String name)
	{
		// Prefixes are matched case-sensitively, in this order. A string with no known prefix
		// changes nothing. For example, " DNS: example.com " becomes dNSName "example.com".
		// startsWith ensures indexOf is 0, so the offset equals the prefix length.
		name = name.trim();
		if (name.startsWith("MAIL:")) {
			text = name.substring(name.indexOf(
					"MAIL:") + 5);
			text = text.trim();
			selected = rfc822Name;
		} else if (name.startsWith("URI:")) {
			text = name.substring(name.indexOf(
					"URI:") + 4);
			text = text.trim();
			selected = URI;
		} else if (name.startsWith("DN:")) {
			text = name.substring(name.indexOf(
					"DN:") + 3);
			text = text.trim();
			// The existing Name is changed in place. A Name passed earlier to set(Name) is
			// therefore changed as well.
			this.name.set(text);
			selected = directoryName;
		} else if (name.startsWith("IP:")) {
			text = name.substring(name.indexOf(
					"IP:") + 3);
			text = text.trim();
			try {
				// If resolution fails, the previous selection stays, but text has already been
				// overwritten.
				octs = InetAddress.getByName(text).getAddress();
			} catch (Exception e) {
				return;
			}
			selected = IP;
		} else if (name.startsWith("DNS:")) {
			text = name.substring(name.indexOf(
					"DNS:") + 4);
			text = text.trim();
			selected = dNSName;
		} else if (name.startsWith("RID:")) {
			text = name.substring(name.indexOf(
					"RID:") + 4);
			text = text.trim();
			// Unlike set(int, String), names here are not looked up in OIDDictionary.
			oid.set(text);
			selected = RID;
		}
		return;
	}

	/**
	 * Set general name to <code>NULL</code>
	 */
	public void setNull()
	{
		selected = NullDN;
	}

	/**
	 * Convert the <code>GeneralName</code> to the <code>String</code>
	 * representation. (This method is same as toString(false))
	 * @return The string representation of the name
	 */
	public String toString()
	{
		return toString(false);
	}

	/**
	 * Convert the <code>GeneralName</code> to the <code>String</code>
	 * representation.
	 * @param lower_case a flag to converting to lowercase
	 * @return The string representation of the name.
	 */
	public String toString(final boolean lower_case)
	{
		if ((selected == rfc822Name) || (selected == dNSName) ||
				(selected == URI)) {
			return (lower_case) ? text.toLowerCase() : new String(text);
		} else if (selected == directoryName) {
			// The Name is always rendered with toString(true). lower_case only adds toLowerCase on
			// top of that.
			final String retval = name.toString(true);
			return (lower_case) ? retval.toLowerCase() : retval;
		} else if (selected == IP) {
			if (octs == null) {
				return "";
			}
			StringBuffer buf = new StringBuffer();
			int i;
			for (i=0; i<octs.length-1; i++) {
				buf.append((int)(octs[i] & 0xff));
				buf.append('.');
			}
			buf.append((int)(octs[i] & 0xff));
			return (buf.toString());
		} else if (selected == RID) {
			return oid.get();
		} else {
			return "";
		}
	}

	/**
	 * NULL general name
	 */
	private final static byte[] NULL_DN;

	/**
	 * otherName
	 */
	public final static int otherName = 0;

	/**
	 * URI
	 */
	public final static int URI = 6;

	static {
		// CONTEXT
		final byte[] null_name = {
		   (byte)(0x80|0x20|4), 2, // CONTEXT+CONSTRUCTED+4
			0x30, 0, // empty SEQUENCE
		};
		NULL_DN = null_name;
	}

	/**
	 * The position of each entry must equal its type constant (otherName 0 through RID 8).
	 * Reordering the list breaks both decode and encode.
	 */
	private static final int[] taglist = new int[] {
		160, // otherName
		129, // rfc822Name
		130, // dNSName
		163, // x400Address
		164, // Name
		165, // EDIPartyName
		134, // URI
		135, // IP
		136 // RID
	};

}
