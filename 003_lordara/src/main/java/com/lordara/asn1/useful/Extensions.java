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
 * Extensions are kept in insertion order, and encode() writes them in that order.
 */
public class Extensions extends ASN1Object
{
	/** the list of extensions */
	private Vector extensions = new Vector(8);
	
	/** the builder object */
	private ExtensionBuilder builder;

	/**
	 * Creates an empty Extensions object blank (with no extensions in it).
	 */
	public Extensions()
	{
	}
	
	/**
	 * Creates an empty Extensions object that uses the given builder
	 * for decoded extensions.
	 */
	public Extensions(ExtensionBuilder builder)
	{
		this.builder = builder;
	}

	/**
	 * Returns a collection of critical extensions.
	 * @return the Set of critical OIDs.
	 */
	public Set getCriticalOIDs()
	{
		HashSet set = new HashSet();
		Enumeration e = extensions.elements();
		Extension xt;
		while (e.hasMoreElements())
		{
			if ((xt = (Extension)e.nextElement()).isCritical())
				set.add(xt.getExtOID());
		}
		return set;
	}

	/**
	 * Returns a collection of non-critical extensions.
	 * @return the Set of non-critical OIDs.
	 */
	public Set getNonCriticalOIDs()
	{
		HashSet set = new HashSet();
		Enumeration e = extensions.elements();
		Extension xt;
		while (e.hasMoreElements())
		{
			if (!(xt = (Extension)e.nextElement()).isCritical())
				set.add(xt.getExtOID());
		}
		return set;
	}

	/**
	 * Adds the given extension to this Extensions object without
	 * replacing an existing extension with the same OID.
	 * @param ext the extension to add.
	 */
	public void forceAdd(Extension ext)
	{
		// Duplicate OIDs are allowed here. Lookups and remove() act on the first match only.
		modified = true;
		extensions.addElement(ext);
	}

	/**
	 * Add the given extension to this Extensions object.
	 * @param ext the extension to add.
	 */
	public void add(Extension ext)
	{
		modified = true;
		String oid = ext.getExtOID();
		// A replacement keeps the position of the extension it replaces.
		for (int i = 0; i < extensions.size(); i++)
		{
			if (oid.equals(
				((Extension)extensions.elementAt(i)).getExtOID()))
			{
				// replace the extension with the same OID
				extensions.setElementAt(ext, i);
				return;
			}
		}
		extensions.addElement(ext);
	}

	/**
	 * Removes the extension with specified OID.
	 * @param oid the target extension OID to remove.
	 */
	public void remove(String oid)
	{
		// Accepts either a name or a dotted OID. An unknown name returns with no change and does
		// not set modified.
		if (!ASN1OID.isOID(oid))
		{
			oid = OIDDictionary.getOIDbyName(oid);
			if (oid == null) return;
		}
		// Removes only the first match. Further duplicates added by forceAdd() stay.
		for (int i = 0; i < extensions.size(); i++)
		{
			if (oid.equals(
				((Extension)extensions.elementAt(i)).getExtOID()))
			{
				 extensions.removeElementAt(i);
				 break;
			}
		}
		// Set even when no extension matched.
		modified = true;
	}
	
	/**
	 * Removes all extensions of this Extensions object.
	 */
	public void clear()
	{
		extensions.removeAllElements();
		modified = true;
	}

	/**
	 * Returns number of extensions in this Extensions object.
	 * @return number of extensions to expect.
	 */
	public int size()
	{
		return extensions.size();
	}
	
	/**
	 * Creates a enumeration of all extensions.
	 * @return Enumeration object of all extensions.
	 */
	public Enumeration elements()
	{
		return extensions.elements();
	}
	
	/**
	 * Returns the element at the specified position in this Extensions object.
	 * @param index index of element to return.
	 * @return extension with given index
	 */
	public Extension elementAt(int index)
	{
		// An index out of range gives null rather than an exception.
		if (index < 0 || index >= extensions.size())
			return null;
		else
			return (Extension)extensions.elementAt(index);
	}

	/**
	 * Returns the requested extension.
	 * @param oid the object identifier.
	 * @return the extension with given OID if exists.
	 */
	public Extension getExtension(ASN1OID oid)
	{
		Extension xt;
		Enumeration e = extensions.elements();
		while (e.hasMoreElements())
		{
			if (oid.equals((xt = (Extension)e.nextElement()).getExtOID()))
				return xt;
		}
		return null;
	}

	/**
	 * Returns the requested extension.
	 * @param oid the dotted decimal object identifier.
	 * @return the extension with given OID if exists.
	 */
	public Extension getExtension(String oid)
	{
		return getExtension(new ASN1OID(oid));
	}
	
	/**
	 * Returns the extension value of the requested extension.
	 * @param oid the object identifier.
	 * @return <tt>extnValue</tt> field of specified extension.
	 */
	public byte[] getExtensionValue(ASN1OID oid)
	{
		Extension xt;
		if ((xt = getExtension(oid)) != null)
			return xt.getExtValue();
		else
			return null;
	}
	
	/**
	 * Returns the extension value of the requested extension.
	 * @param oid the dotted decimal object identifier.
	 * @return <tt>extnValue</tt> field of specified extension.
	 */
	public byte[] getExtensionValue(String oid)
	{
		Extension xt;
		if ((xt = getExtension(oid)) != null)
			return xt.getExtValue();
		else
			return null;
	}

	/**
	 * Decodes the extensions and adds them to this Extensions object.
	 * @param d ASN.1 decoder.
	 * @exception ASN1Exception on parsing failure.
	 */
	public void decode(ASN1Decoder d) throws ASN1Exception
	{
		Extension  xt;

		// Decoding replaces any earlier contents. An empty SEQUENCE OF leaves the list empty.
		extensions.removeAllElements();
		int tag = d.decodeSequenceOf();
		while (!d.endOf(tag))
		{
			xt = new Extension();
			xt.decode(d);
			// The builder may return a different Extension, which is the one stored.
			if (builder != null) xt = builder.build(xt);
			extensions.addElement(xt);
		}
	}
	
	/**
	 * Encodes this Extensions object.
	 * @param e ASN.1 encoder.
	 * @exception ASN1Exception on encoding error.
	 */
	public void encode(ASN1Encoder e) throws ASN1Exception
	{
		Extension xt;
		
		int tag = e.encodeSequenceOf();
		Enumeration xts = extensions.elements();
		while (xts.hasMoreElements())
		{
			xt = (Extension)xts.nextElement();
			// Each extension is written from the bytes its own getEncoded() returns.
			e.encodeAny(xt.getEncoded());
		}
		e.endOf(tag);
	}
}
