package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents an ASN.1 DER RDN type
 * <p>
 * <br>
 * <code>
 * RDN  ::= SET SIZE (1 .. MAX) OF AVA
 * </code>
 */
public class RDN implements ASN1Type, Cloneable
{

	/**
	 * AVAs are kept in insertion order. encode and toString both follow this order.
	 */
	Vector<AVA> rdn = new Vector<AVA>();


	/**
	 * Constructs an empty RDN object.
	 */
	public RDN()
	{}


	/**
	 * Constructs an object with name name=value string.
	 * 
	 * @param name
	 *            attribute name
	 * @param value
	 *            attribute value
	 */
	public RDN(String name, String value)
	{
		this();
		rdn.addElement(new AVA(name, value));
	}


	/**
	 * Adds an AVA into this.
	 */
	public void add(AVA ava)
	{
		rdn.addElement(ava);
	}


	/**
	 * Removes all the AVAs.
	 */
	public void clear()
	{
		rdn.removeAllElements();
	}


	/**
	 * Clones this RDN with same AVAs.
	 */
	public Object clone()
	{
		// Each AVA is cloned, so the copy shares no AVA objects with this RDN.
		RDN cloned = new RDN();
		for (int i = 0; i < rdn.size(); i++)
		{
			AVA ava = rdn.elementAt(i);
			cloned.add((AVA) ava.clone());
		}
		return (Object) cloned;
	}


	/**
	 * Decodes RDN.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if decoding has any error.
	 */
	public void decode(ASN1Decoder dec)
			throws ASN1Exception
	{
		// The list is cleared first, so decoding into a reused object does not append to the old
		// AVAs.
		rdn.removeAllElements();
		int rewind = dec.decodeSetOf();

		// AVAs are read until the SET OF ends. An empty set leaves the RDN empty.
		while (dec.endOf(rewind) == false)
		{
			AVA ava = new AVA();
			ava.decode(dec);
			rdn.addElement(ava);
		}
	}


	/**
	 * Returns all AVAs in the RDN
	 */
	public Enumeration elements()
	{
		return rdn.elements();
	}


	/**
	 * Encodes this.
	 * 
	 * @exception com.lordara.asn1.ASN1Exception
	 *                if encoding has any error.
	 */
	public void encode(ASN1Encoder enc)
			throws com.lordara.asn1.ASN1Exception
	{
		int rewind = enc.encodeSetOf();
		AVA ava;
		for (Enumeration e = rdn.elements(); e.hasMoreElements();)
		{
			ava = (AVA) e.nextElement();
			ava.encode(enc);
		}
		enc.endOf(rewind);
	}


	/**
	 * Gets the AVA's value of specified AVA's type.
	 * 
	 * @return <code>null</code> if the attribute is not found in the AVA.
	 */
	public String get(String type)
	{
		String value = null;

		String oid = type;
		// A type that is not an OID is treated as a name and mapped through OIDDictionary. An
		// unknown name gives null.
		if (ASN1OID.isOID(type) == false)
		{
			oid = OIDDictionary.getOIDbyName(type);
		}

		if (oid == null) // If unknown type
			return null;

		// Only the first AVA of a matching type is returned, even when several AVAs share that
		// type.
		for (int i = 0; i < rdn.size(); i++)
		{
			AVA ava = rdn.elementAt(i);
			if (oid.equals(ava.getType()) == true)
			{
				value = ava.getValue();
				break;
			}
		}
		return value;
	}


	/**
	 * Tests whether or not no AVA has been set.
	 */
	public boolean isNull()
	{
		return (rdn.size() == 0);
	}


	/**
	 * Sets AVAs, divided by '+' sign, from a string representation.
	 * Escaped characters and '+' signs inside double quotes do not divide.
	 */
	public void set(String str)
	{
		str = str.trim();
		rdn.removeAllElements();

		boolean avaNotCompleted = false;
		int index = 0;
		// For example, cn=x+o="a+b" gives two AVAs, cn=x and o="a+b". A backslash skips the next
		// character, so \+ never splits.
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) == '\\') // NO-I18N
			{
				i++;
			}
			else if (str.charAt(i) == '"') // NO-I18N
			{ // NO-I18N
				if (avaNotCompleted == true)
				{
					avaNotCompleted = false;
				}
				else
				{
					avaNotCompleted = true;
				}
			}
			else if (str.charAt(i) == '+' && // NO-I18N
					avaNotCompleted == false)
			{
				AVA ava = new AVA();
				ava.set(str.substring(index, i));
				rdn.addElement(ava);
				index = i + 1;
			}
		}

		// add last token.
		if (index < str.length())
		{
			AVA ava = new AVA();
			ava.set(str.substring(index));
			rdn.addElement(ava);
		}
	}


	/**
	 * Gets the size of the RDN.
	 */
	public int size()
	{
		return rdn.size();
	}


	/**
	 * Represents this RDN as a string. For details, refer to {@link #toString(boolean)}.
	 */
	public String toString()
	{
		return toString(false);
	}


	/**
	 * Represents this RDN as a string, the AVAs joined by the plus sign '+'.
	 */
	public String toString(boolean reverse)
	{
		String s = null;
		String rdnString = new String("");
		for (int idx = 0; idx < rdn.size(); idx++)
		{
			AVA ava = (AVA) rdn.elementAt(idx);
			rdnString = rdnString + ava.toString(reverse);
			// '+' goes only between AVAs, never after the last one.
			if (idx + 1 < rdn.size())
			{
				rdnString = rdnString + "+"; // NO-I18N
			}
		}
		return rdnString;
	}
}
