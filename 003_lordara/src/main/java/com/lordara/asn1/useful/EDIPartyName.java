/*
 * Holds an optional name assigner and a required party name as strings, and converts them to and
 * from a SEQUENCE in which each present value sits inside an explicit context tag, [0] for the
 * assigner and [1] for the party. Two instances are equal when both fields match, with two nulls
 * counting as a match. The hash code is built from the same two fields. Constraint checks only
 * answer for a different or null name type; depth and same-type matching throw.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Any;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;

public class EDIPartyName implements GeneralNameInterface
{
	private String assigner;
	private String party;

	/**
	 * Package-private path that fills both fields straight from an already positioned decoder.
	 */
	EDIPartyName(ASN1Decoder d) throws ASN1Exception
	{
		decode(d);
	}

	public EDIPartyName(String assigner, String party)
	{
		this.assigner = assigner;
		this.party = party;
	}

	/**
	 * Only the party is set, so assigner stays null and encode leaves out the [0] element.
	 */
	public EDIPartyName(String name) throws ASN1Exception
	{
		party = name;
	}

	public String getAssigner()
	{
		return assigner;
	}

	public String getParty()
	{
		return party;
	}

	public int getType()
	{
		return GeneralName.ediPartyName;
	}

	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if ((obj instanceof EDIPartyName) == false)
			return false;

		EDIPartyName other = (EDIPartyName)obj;

		// Compares each field null-aware, so an assigner of null equals only another null.
		if (assigner == null)
		{
			if (other.assigner != null)
				return false;
		}
		else
		{
			if (!assigner.equals(other.assigner))
				return false;
		}

		if (party == null)
		{
			if (other.party != null)
				return false;
		}
		else
		{
			if (!party.equals(other.party))
				return false;
		}

		return true;
	}

	public int hashCode()
	{
		int h = (assigner == null) ? 0 : assigner.hashCode();
		// Combines the same fields equals uses, so equal objects hash alike; with a null assigner
		// the result is just the party's hash.
		return 31 * h + ((party == null) ? 0 : party.hashCode());
	}

	public int constrains(GeneralNameInterface base) throws UnsupportedOperationException
	{
		// Returns -1, meaning unrelated, for a null base or any other name type; a base of this
		// same type throws instead.
		if (base == null || base.getType() != GeneralName.ediPartyName)
			return -1;
		else
			throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for EDIPartyName");
	}

	public int subtreeDepth() throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException("subtreeDepth() not defined for EDIPartyName");
	}

	public String toString()
	{
		return toString(false);
	}

	public String toString(boolean abbreviated)
	{
		return toString(abbreviated, false);
	}

	/**
	 * With assigner "A", party "P" and showtype true, the result is "EDIPartyName: Name Assigner:
	 * A, Party Name: P"; abbreviated has no effect on the text.
	 */
	public String toString(boolean abbreviated, boolean showtype)
	{
		StringBuffer buf = new StringBuffer(40);

		if (assigner != null)
		{
			buf.append("Name Assigner: ");
			buf.append(assigner);
			buf.append(", ");
		}

		buf.append(new StringBuffer("Party Name: ").append(party).toString());

		String s = new String(buf);

		if (showtype)
			s = new StringBuffer("EDIPartyName: ").append(s).toString();

		return s;
	}

	/*
	EDIPartyName ::= SEQUENCE {
		nameAssigner            [0]     DirectoryString OPTIONAL,
		partyName               [1]     DirectoryString }
	*/

	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		int content;
		content = e.encodeSequence();

		// A null assigner writes nothing, which keeps the OPTIONAL field absent.
		if (assigner != null)
		{
			int explicit = e.encodeExplicit(ASN1Tag.makeContextTag(0));
			ASN1Any.encodeAsString(e, assigner, -1);
			e.endOf(explicit);
		}

		int explicit = e.encodeExplicit(ASN1Tag.makeContextTag(1));
		ASN1Any.encodeAsString(e, party, -1);
		e.endOf(explicit);

		e.endOf(content);
	}

	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		int content;
		int explicit;

		content = d.decodeSequence();

		// When the [0] element is reported absent, assigner becomes null; otherwise its string is
		// read from inside the explicit wrapper.
		if (d.nextIsOptional(ASN1Tag.makeExplicitTag(0)) == true)
			assigner = null;
		else
		{
			explicit = d.decodeExplicit(ASN1Tag.makeExplicitTag(0));
			assigner = ASN1Any.decodeAsString(d);
			d.endOf(explicit);
		}

		// The party element is read unconditionally, so input without [1] fails here.
		explicit = d.decodeExplicit(ASN1Tag.makeExplicitTag(1));
		party = ASN1Any.decodeAsString(d);
		d.endOf(explicit);

		d.endOf(content);
	}
}
