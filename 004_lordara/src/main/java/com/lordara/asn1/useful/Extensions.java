package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Extensions ASN.1 Container
 *
 */
public class Extensions extends ASN1Object
{

	/**
	 * collection of extensions
	 */
	private Vector extensions;

	/**
	 * Constructor
	 */
	public Extensions()
	{
		extensions = new Vector();
	}

	/**
	 * Add an extension to the collection.
	 * If an existing extension is found, it is replaced with the
	 * new extension.
	 *
	 * @param e The extension to add.
	 */
	public void add(Extension e)
	{
		// The flag is set before the lookup, so replacing an entry and appending one both mark the
		// collection as changed.
		modified = true;

		String oid = e.getExtOID();

		// The linear search keeps at most one entry per OID through add. A replaced entry keeps
		// its position, so the encoding order stays the same.
		for (int i=0; i<extensions.size(); i++) {
			if (oid.equals(((Extension)(extensions.elementAt(i))).getExtOID())) {
				extensions.setElementAt(e, i);
				return;
			}
		}

		extensions.addElement(e);
	}

	/**
	 * Remove all extensions
	 */
	public void clear()
	{
		extensions.removeAllElements();
		modified = true;
	}

	/**
	 * Decode from ASN.1 encoding
	 *
	 * @param decoder ASN.1 decoder object
	 * @throws ASN1Exception when decoding failed
	 */
	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		// Earlier contents are discarded. If a decode fails partway through, the extensions
		// decoded so far stay in the list.
		extensions.removeAllElements();
		Extension arg;

		int seq = decoder.decodeSequenceOf();

		while (!decoder.endOf(seq)) {
			arg = new Extension();
			arg.decode(decoder);
			extensions.addElement(arg);
		}
	}

	/**
	 * Get the N-th element.
	 *
	 * @param index the position in the collection
	 * @return the extension at the specified position in the collection.
	 */
	public Extension elementAt(int index)
	{
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= extensions.size()) {
			return null;
		} else {
			return (Extension)(extensions.elementAt(index));
		}
	}

	/**
	 * Get an enumeration of extensions
	 *
	 * @return an enumeration of extensions
	 */
	public Enumeration elements()
	{
		return extensions.elements();
	}

	/**
	 * Encode into ASN.1 encoding
	 *
	 * @param encoder ASN.1 encoder object
	 * @throws ASN1Exception when encoding failed
	 */
	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int len = encoder.encodeSequenceOf();

		Enumeration elenum = extensions.elements();

		// call encodeAny method of the ASN1Encoder object
		while ( elenum.hasMoreElements() ) {
			// Each extension is written from its own encoded bytes through encodeAny.
			encoder.encodeAny(((Extension)elenum.nextElement()).getEncoded());
		}

		encoder.endOf(len);
	}

	/**
	 * Get OIDs of critical extensions
	 *
	 * @return Set of OIDs
	 */
	public Set getCriticalOIDs()
	{
		// A set holds each OID once, even if decode brought in more than one entry with the same
		// OID.
		HashSet oids = new HashSet();
		Enumeration elements = extensions.elements();
		while (elements.hasMoreElements()) {
			Extension arg = (Extension)elements.nextElement();
			if (arg.isCritical()) {
				oids.add(arg.getExtOID());
			}
		}

		return oids;
	}

	/**
	 * Get an extension by name or OID
	 *
	 * @param nameOrOid name or an OID
	 * @return Extension object
	 */
	public Extension getExtension(String nameOrOid)
	{
		String oid = nameOrOid;

		// A name is first resolved to its OID. An unknown name returns null without scanning the
		// list.
		if (ASN1OID.isOID(nameOrOid) == false) {
			if ((oid = OIDDictionary.getOIDbyName(nameOrOid)) == null) {
				return null;
			}
		}

		Enumeration elements = extensions.elements();
		while (elements.hasMoreElements()) {
			Extension arg = (Extension)elements.nextElement();
			if (oid.equals(arg.getExtOID())) {
				return arg;
			}
		}

		return null;
	}

	/**
	 * Get an extensionValue in the specified extension by name or OID
	 *
	 * @param nameOrOid name or an OID
	 * @return the extension value, or null if no such extension exists
	 */
	public byte[] getExtensionValue(String nameOrOid)
	{
		Extension ext = getExtension(nameOrOid);
		if (ext != null) {
			return ext.getExtValue();
		}
		return null;
	}

	/**
	 * Get OIDs of non-critical extensions
	 * @return Set of OIDs
	 */
	public Set getNonCriticalOIDs()
	{
		HashSet oids = new HashSet();
		Enumeration elements = extensions.elements();
		while (elements.hasMoreElements()) {
			Extension arg = (Extension)elements.nextElement();
			if (!arg.isCritical()) {
				oids.add(arg.getExtOID());
			}
		}

		return oids;
	}

	/**
	 * Remove an extension by name or OID
	 *
	 * @param nameOrOid name or an OID
	 */
	public void remove(String nameOrOid)
	{
		String oid = nameOrOid;

		if (ASN1OID.isOID(nameOrOid) == false) {
			// An unknown name returns here, so neither the list nor the modified flag changes.
			if ((oid = OIDDictionary.getOIDbyName(nameOrOid)) == null) {
				return;
			}
		}

		// Only the first matching entry is removed. Entries with the same OID can occur after
		// decode, which does not check for them.
		for (int i=0; i<extensions.size(); i++) {
			if (oid.equals(((Extension)(extensions.elementAt(i))).getExtOID())) {
				extensions.removeElementAt(i);
				break;
			}
		}
		modified = true;
	}


	/**
	 * Get the size
	 *
	 * @return the number of extensions in the collection.
	 */
	public int size()
	{
		return extensions.size();
	}
}
