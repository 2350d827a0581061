package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GeneralNames ASN.1 Container
 *
 */
public class GeneralNames implements ASN1Type
{
	Vector names;

	/**
	 * default constructor
	 */
	public GeneralNames()
	{
		names = new Vector();
	}

	/**
	 * add an GeneralName instance in the collection
	 *
	 * @param name the instance to add
	 */
	public void add(GeneralName name)
	{
		// Duplicates are not checked. Insertion order is the encoding order.
		names.addElement(name);
	}

	/**
	 * Remove all GeneralName instances
	 */
	public void clear()
	{
		names.removeAllElements();
	}

	/**
	 * Decode from ASN.1 encoding
	 *
	 * @param decoder ASN.1 decoder object
	 * @throws ASN1Exception when decoding failed
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		// Decoding replaces any names already held.
		names.removeAllElements();
		GeneralName arg;

		int seq = decoder.decodeSequenceOf();

		while (!decoder.endOf(seq))	{
			arg = new GeneralName();
			arg.decode(decoder);
			names.addElement(arg);
		}

		decoder.endOf(seq);
	}

	/**
	 * Get the N-th element.
	 *
	 * @param index the position in the collection
	 * @return the GeneralName at the specified position in the collection.
	 */
	public GeneralName elementAt(int index)
	{
		if (index < 0 || index >= names.size()) {
			return null;
		} else {
			return (GeneralName)(names.elementAt(index));
		}
	}

	/**
	 * Get an enumeration of GeneralName instances
	 *
	 * @return an enumeration of GeneralName instances
	 */
	public Enumeration elements()
	{
		return names.elements();
	}

	/**
	 * Encode into ASN.1 encoding
	 *
	 * @param encoder ASN.1 encoder object
	 * @throws ASN1Exception when encoding failed
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		// An empty collection writes nothing at all, not an empty SEQUENCE OF. The caller's
		// structure must allow the field to be absent.
		if (names.size() == 0) {
			return;
		}

		int seq = encoder.encodeSequenceOf();

		for (int i=0; i<names.size(); i++) {
			((GeneralName)(names.elementAt(i))).encode(encoder);
		}

		encoder.endOf(seq);
	}

	/**
	 * Get the size
	 *
	 * @return the number of GeneralName in the collection.
	 */
	public int size()
	{
		return names.size();
	}
}
