package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.OIDDictionary;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Name ASN.1 Object
 *
 */
public class Name implements ASN1Type, Principal, Cloneable
{
	/**
	 * RDNS(s)
	 */
	Vector rdns;


	/**
	 * Default Constructor
	 */
	public Name()
	{
		// RDNs are stored root first, in encoding order. set reverses the string order into this,
		// and toString reverses it back.
		rdns = new Vector();
	}

	/**
	 * Constructor
	 * @param name the dex-encoded <code>String</code> represented name
	 */
	public Name(final String name)
	{
		rdns = new Vector();
		set(name);
	}

	/**
	 * Add new RDN
	 * @param rdn the new relative distinguished name
	 */
	public void add(RDN rdn)
	{
		rdns.addElement(rdn);
	}

	/**
	 * Remove all RDN
	 */
	public void clear()
	{
		rdns.removeAllElements();
	}

	/**
	 * create new copy of this object
	 */
	public Object clone()
	{
		Name arg = new Name();

		for (int i=0; i<rdns.size(); i++) {
			// Each RDN is cloned, so the copy shares no RDN objects with this Name.
			arg.add((RDN)((RDN)(rdns.elementAt(i))).clone());
		}

		return arg;
	}
	/**
	 * Decode from ASN.1 encoding
	 *
	 * @param decoder ASN.1 decoder object
	 * @throws ASN1Exception when decoding failed
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		// Decoding replaces any RDNs already held.
		rdns.removeAllElements();
		RDN arg;

		int seq = decoder.decodeSequenceOf();
		while (!decoder.endOf(seq)) {
			arg = new RDN();
			arg.decode(decoder);
			rdns.addElement(arg);
		}
	}

	/**
	 * Get an enumeration of relative distinguished names
	 * @return an enumeration of relative distinguished names.
	 */
	public Enumeration elements()
	{
		return rdns.elements();
	}

	/**
	 * Encode into ASN.1 encoding
	 *
	 * @param encoder ASN.1 encoder object
	 * @throws ASN1Exception when encoding failed
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int seq = encoder.encodeSequenceOf();

		Enumeration elenum = rdns.elements();
		while ( elenum.hasMoreElements() ) {
			((RDN)elenum.nextElement()).encode(encoder);
		}
		encoder.endOf(seq);
	}

	/**
	 * Indicates whether some other object is "equal to" this one.
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if this Name is the same as the obj argument;
	 *      <code>false</code> otherwise.
	 */
	public boolean equals(Object obj)
	{
		// Equality compares the toString(true) forms ignoring case, both for another Name and for
		// a String.
		String s1 = toString(true);

		if (obj instanceof String) {
			return s1.equalsIgnoreCase((String)obj);
		} else if (obj instanceof Name) {
			String s2 = ((Name)obj).toString(true);
			return s1.equalsIgnoreCase(s2);
		} else {
			return false;
		}

	}

	/**
	 * Returns a hash code consistent with {@link #equals(Object)}.
	 * @return the hash code of this Name
	 */
	public int hashCode()
	{
		// Lowercasing gives names that differ only in case the same hash, as equals requires.
		return toString(true).toLowerCase().hashCode();
	}

	/**
	 * Get an RDN by the index
	 * @param index the index
	 * @return an RDN
	 */
	public RDN get(int index)
	{
		// Unlike get(String), an invalid index throws ArrayIndexOutOfBoundsException from Vector
		// instead of returning null.
		return (RDN)rdns.elementAt(index);
	}

	/**
	 * Get attributes by the type
	 * @param type OID or name string of the attribute
	 * @return array of attributes
	 */
	public String[] get(String type)
	{
		String oid = type;
		String value;
		Vector vec = new Vector();

		if (ASN1OID.isOID(type) == false) {
			oid = OIDDictionary.getOIDbyName(type);
		}

		// An unknown attribute name returns null. A type with no matches also returns null, never
		// an empty array.
		if (oid == null) {
			return null;
		}

		Enumeration rdnenum = rdns.elements();
		while (rdnenum.hasMoreElements()) {
			RDN rdn = (RDN)rdnenum.nextElement();
			Enumeration avaenum = rdn.elements();

			while (avaenum.hasMoreElements()) {
				AVA ava = (AVA)avaenum.nextElement();

				// AVA types are compared as dotted OID strings.
				if (oid.equals(ava.getType())) {
					vec.addElement(ava.getValue());
				}
			}
		}

		if (vec.size() == 0) {
			return null;
		} else {
			String arg[] = new String[vec.size()];
			for (int i=vec.size()-1; i>=0; i--) {
				arg[i] = (String)vec.elementAt(i);
			}
			return arg;
		}
	}

	public byte[] getEncoded()
	{
		// Returns null if encoding fails.
		byte []encoded = null;
		try {
			DEREncoder encoder = new DEREncoder();
			encode(encoder);
			encoded = encoder.toByteArray();
		} catch (ASN1Exception e) {}
		return encoded;
	}

	/**
	 * @inheritDoc
	 *
	 * @see java.security.Principal#getName()
	 */
	public String getName()
	{
		// Returns a fixed label, not the DN. Use toString for the name itself.
		return "X.500 DN";
	}

	/**
	 * Get parent name
	 * @return parent name
	 */
	public Name getParent()
	{
		Name arg = new Name();

		// A single RDN has no parent and returns null. Otherwise the last RDN, the most specific
		// one, is dropped. An empty Name returns an empty Name.
		if (rdns.size() == 1) {
			return null;
		}

		for (int i=0; i<rdns.size()-1; i++) {
			arg.add((RDN)((RDN)(rdns.elementAt(i))).clone());
		}

		return arg;
	}

	/**
	 * Get child name with RDN[0]~RDN[index-1]
	 * @param index the index
	 * @return prefix name
	 * @exception ArrayIndexOutOfBoundsException when invalid index given
	 */
	public Name getPrefix(int index) throws ArrayIndexOutOfBoundsException
	{
		// index may equal size(). With 3 RDNs, getPrefix(1) holds the root and getSuffix(1) holds
		// the other two.
		if ((index < 0) || (index > rdns.size())) {
			throw new ArrayIndexOutOfBoundsException();
		}

		Name arg = new Name();

		for (int i=0; i<index; i++) {
			arg.add((RDN)((RDN)(rdns.elementAt(i))).clone());
		}

		return arg;
	}

	/**
	 * Get child name with RDN[index]~RDN[size-1]
	 * @param index the index
	 * @return suffix name
	 * @exception ArrayIndexOutOfBoundsException when invalid index given
	 */
	public Name getSuffix(int index) throws ArrayIndexOutOfBoundsException
	{
		if ((index < 0) || (index > rdns.size())) {
			throw new ArrayIndexOutOfBoundsException();
		}

		Name arg = new Name();

		for (int i=index; i<rdns.size(); i++) {
			arg.add((RDN)((RDN)(rdns.elementAt(i))).clone());
		}

		return arg;
	}

	/**
	 * Is this name the NULL DN name
	 * @return true if this name is the NULL DN name, whose size is ZERO
	 */
	public boolean isNullDN()
	{
		return rdns.size() <= 0;
	}

	/**
	 * Set name with the dex-encoded <code>String</code> represented name; at this time, it is
	 * assumed that the attributes are shown in their short names and that the
	 * attribute types are separated by = as in 'RFC 1779'
	 * @param name this name
	 */
	public void set(String name)
	{
		RDN rdn;
		int i,mark=0;
		boolean protect = false;

		Vector vec = new Vector();

		// A backslash skips the next character, and double quotes toggle protection. Escaped or
		// quoted commas therefore do not split. For example, CN=a\,b,O=x gives two RDNs. A
		// trailing comma adds no empty RDN, and an empty string gives a null DN.
		name  = name.trim();

		for (i=0; i<name.length(); i++) {
			if (name.charAt(i) == '\\') {
				i++;
			} else if (name.charAt(i) == '"') {
				protect = !protect;
			} else if ((name.charAt(i) == ',') && !protect) {
				rdn = new RDN();
				rdn.set(name.substring(mark,i));
				// Inserting at the front reverses the order. For example, "CN=a,O=b,C=c" is stored
				// as [C=c, O=b, CN=a].
				vec.insertElementAt(rdn,0);
				mark = i + 1;
			}
		}

		if (mark < name.length()) {
			rdn = new RDN();
			rdn.set(name.substring(mark));
			vec.insertElementAt(rdn,0);
		}

		// The whole Vector is replaced, so an enumeration taken earlier from elements() still
		// walks the old RDNs.
		rdns = vec;
	}

	/**
	 * Get the number of relative distinguished names
	 * @return the number of relative distinguished names
	 */
	public int size()
	{
		return rdns.size();
	}

	/**
	 * Convert the <code>Name</code> to the <code>String</code> representation.
	 * (This method is same as toString(false))
	 * @return the string representation of the name.
	 */
	public String toString()
	{
		return toString(false);
	}

	/**
	 * Convert the <code>Name</code> to the <code>String</code> representation.
	 * @param lower_case a flag to converting to lowercase
	 * @return the string representation of the name.
	 */
	public String toString(final boolean lower_case)
	{
		String result = new String("");

		if (rdns == null) {
			return result;
		}

		// Walking backwards restores string order, most specific RDN first.
		for (int i=rdns.size()-1; i>=0; i--) {
			RDN rdn = (RDN)(rdns.elementAt(i));
			result += rdn.toString(lower_case);
			if (i > 0) {
				result += ",";
			}
		}
		return result;
	}
}
