/*
 * Keeps a SET OF Attribute in a Vector in insertion order. add or decode fills it, get finds the
 * first entry of a type, and encode writes the entries back in the order they were stored.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ASN.1 Attributes :
 *  Attributes ::= SET OF Attribute
 */
public class Attributes implements ASN1Type
{
    private Vector attrs = new Vector(4);

    public void add(Attribute attr)
    {
	attrs.addElement(attr);
    }

    public void clear()
    {
	attrs.removeAllElements();
    }

    public Enumeration elements()
    {
	return attrs.elements();
    }

    public int size()
    {
	return attrs.size();
    }

    /**
     * @param nameOrOid  attribute type given as a name or an OID
     * @return the first attribute of the type, or null.
     */
    public Attribute get(String nameOrOid)
    {
	// Turning a name into its OID string lets one equals test serve both kinds of input; a null
	// OID matches nothing.
	String oid = new ASN1OID(nameOrOid).get();
	for (int i = 0; i < attrs.size(); i++)
	{
	    Attribute attr = (Attribute)attrs.elementAt(i);
	    if (oid != null && oid.equals(attr.getAttrOID()))
	    {
		return attr;
	    }
	}
	return null;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
	// The marker from encodeSetOf is handed to endOf after the last element to close the SET.
	int marker = encoder.encodeSetOf();
	for (int i = 0; i < attrs.size(); i++)
	{
	    ((Attribute)attrs.elementAt(i)).encode(encoder);
	}
	encoder.endOf(marker);
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception
    {
	// Clearing first makes decode replace the old contents; if an element fails, the entries read
	// before it stay in the list.
	attrs.removeAllElements();
	int marker = decoder.decodeSetOf();
	while (!decoder.endOf(marker))
	{
	    Attribute attr = new Attribute();
	    attr.decode(decoder);
	    attrs.addElement(attr);
	}
    }
}
