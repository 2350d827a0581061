/*
 * Models the Subject Information Access certificate extension as an ordered list of
 * AccessDescription entries, converted to and from the DER SEQUENCE OF held in the inherited
 * extVal bytes. Entries arrive by decoding given bytes, by add, or by loadExtension reading
 * numbered properties, and add and clear flag the extension as modified. encodeExtValue writes the
 * list in order and decodeExtValue rebuilds it. shouldOmitted and toString treat an empty list as
 * having nothing to emit.
 */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** X.509 V3 Extension: Subject Information Access **********************************
 ************************************************************************************
 * <PRE>
 * SubjectInfoAccessSyntax  ::=
 *         SEQUENCE OF AccessDescription
 *
 *  AccessDescription  ::=  SEQUENCE {
 *          accessMethod          OBJECT IDENTIFIER,
 *          accessLocation        GeneralName  }
 * </PRE>
 *
 * <table border="1">
 *   <tr><th>Method</th>		<th>OID</th></tr>
 *   <tr><td>timestamping</td>	<td>1.3.6.1.5.5.7.48.3</td></tr>
 *   <tr><td>caRepository</td>	<td>1.3.6.1.5.5.7.48.5</td></tr>
 * </table>
 ************************************************************************************/

public
class SubjectInfoAccess extends Extension
implements MultiValueExtension
{
	public final static String
	    OID = "1.3.6.1.5.5.7.1.11";

	public final static ASN1OID
	    timestamping = new ASN1OID("1.3.6.1.5.5.7.48.3"),
	    caRepository = new ASN1OID("1.3.6.1.5.5.7.48.5");

	/**
	 * Holds AccessDescription objects only; encode and toString cast each element back to that
	 * type.
	 */
	private Vector accessDescriptions;

	/** Constructor ***************************************************************
	 *
	 *********************************************************************************/
	public
	SubjectInfoAccess()
	{
		setExtensionID(OID);
		setCritical(false);
		accessDescriptions = new Vector();
	}

	/** Constructor ***************************************************************
	 *
	 *********************************************************************************/
	public
	SubjectInfoAccess(byte[] extValue)
	throws ASN1Exception
	{
		this();

		// Cloned so that later changes to the caller's array do not alter the stored value.
		extVal = (byte[])extValue.clone();
		decodeExtValue0();
	}

	/** Add Access Description Information ****************************************
	 *                                                                                *
	 *********************************************************************************/
	public void
	add(AccessDescription item)
	{
		modified = true;
		accessDescriptions.addElement(item);
	}

	/** Get Access Description List ***********************************************
	 *                                                                                *
	 *********************************************************************************/
	public Enumeration
	elements()
	{
		return accessDescriptions.elements();
	}

	/** Clear Access Description List *********************************************
	 *                                                                                *
	 *********************************************************************************/
	public void
	clear()
	{
		modified = true;
		accessDescriptions.removeAllElements();
	}

	/** Get Size of Access Methods Description List *******************************
	 *                                                                                *
	 *********************************************************************************/
	public int
	size() { return accessDescriptions.size(); }

	protected void
	encodeExtValue()
	throws ASN1Exception
	{
		AccessDescription obj;
		DEREncoder enc;
		int seq;

		enc = new DEREncoder();
		// The returned handle marks where the sequence opened and must be passed back to endOf
		// once every entry has been written.
		seq = enc.encodeSequenceOf();
		for (int i = 0 ; i < accessDescriptions.size() ; i++) {
			obj = (AccessDescription)accessDescriptions.elementAt(i);
			obj.encode(enc);
		}
		enc.endOf(seq);
		extVal = enc.toByteArray();
	}

	protected void
	decodeExtValue()
	throws ASN1Exception
	{
		AccessDescription obj;
		DERDecoder dec;
		int seq;

		// Cleared first so that decoding replaces any earlier entries rather than appending to
		// them.
		accessDescriptions.removeAllElements();
		dec = new DERDecoder(extVal);

		seq = dec.decodeSequenceOf();
		// Reads entries until the decoder reports the end of the sequence opened above; an empty
		// sequence yields an empty list.
		while (dec.endOf(seq) == false) {
			obj = new AccessDescription();
			obj.decode(dec);
			accessDescriptions.addElement(obj);
		}
	}

	protected boolean
	shouldOmitted()
	{
		if (accessDescriptions.size() == 0)
			return true;
		else
			return false;
	}

	/** Load entries "method,location" from properties value1, value2, ... ********
	 *                                                                                *
	 *********************************************************************************/
	public boolean
	loadExtension(boolean     critical,
	              String      oid,
	              X509Certificate  cert,
	              String      value,
	              Properties  properties)
	{
		AccessDescription item;
		GeneralName gname;
		String strValue;
		String method;
		String location;
		int index;
		
		// Any earlier entries are dropped, so the properties define the whole list.
		accessDescriptions.removeAllElements();
		setCritical(critical);

		index = 1;
		// Keys are the prefix plus 1, 2, 3 and so on, and reading stops at the first missing
		// number; with prefix "sia." and keys sia.1 and sia.3, only sia.1 is loaded.
		while((strValue = properties.getProperty(value + index)) != null) {
			// Splits at the first comma and trims both sides, so " timestamping , X " gives method
			// "timestamping" and location "X". A value with no comma makes substring throw
			// StringIndexOutOfBoundsException, because indexOf returns -1.
			method   = strValue.substring(0, strValue.indexOf(',')).trim();
			location = strValue.substring(strValue.indexOf(',') + 1).trim();

			gname = new GeneralName();
			gname.setFromString(location);
			item = new AccessDescription(method, gname);
			add(item);
			index++;
		}
		// index has advanced once per entry, so true means at least one entry was loaded.
		if (index > 1)
			return true;
		else
			return false;
	}

	public void
	toString(StringBuffer buf, int indent)
	{
		AccessDescription obj;

		indent(buf, indent);
		buf.append("X509v3 Subject Information Access:");
		if (critical)
			buf.append(" critical");
		buf.append('\n');
		// An empty list prints a single <empty> line instead of entries.
		if (shouldOmitted()) {
			indent(buf, indent + 1);
			buf.append("<empty>\n");
			return;
		}

		for (int i = 0 ; i < accessDescriptions.size() ; i++) {
			obj = (AccessDescription)accessDescriptions.elementAt(i);
			indent(buf, indent + 1);
			buf.append(obj);
			buf.append('\n');
		}
	}
}
