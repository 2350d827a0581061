package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.util.Vector;

/**
 * ASN.1 Attribute :
 * <pre>
 * Attribute ::= SEQUENCE {
 *      type    OBJECT IDENTIFIER,
 *      values  SET OF ANY DEFINED BY type }
 * </pre>
 * The values are kept in their encoded form.
 */
public class Attribute implements ASN1Type
{
    private ASN1OID type = new ASN1OID();
    private Vector values = new Vector(1);

    public Attribute()
    {
    }

    /**
     * @param name  attribute name or OID
     */
    public Attribute(String name)
    {
	setAttrName(name);
    }

    /**
     * @param name  attribute name or OID
     */
    public void setAttrName(String name)
    {
	type = new ASN1OID(name);
    }

    /**
     * @return name of the attribute type, or its OID if it has no name.
     */
    public String getAttrName()
    {
	return type.getName();
    }

    String getAttrOID()
    {
	return type.get();
    }

    /**
     * Adds an encoded value.
     */
    public void add(byte[] encodedValue)
    {
	values.addElement(encodedValue);
    }

    /**
     * @return the encoded value at the index.
     */
    public byte[] attributeAt(int index)
    {
	return (byte[])values.elementAt(index);
    }

    public int size()
    {
	return values.size();
    }

    /**
     * Replaces the values with a Vector of encoded values (byte[]).
     */
    public void setAttrValues(Vector encodedValues)
    {
	values = encodedValues;
    }

    public void encode(ASN1Encoder encoder) throws ASN1Exception
    {
	int marker = encoder.encodeSequence();
	encoder.encodeObjectIdentifier(type);
	int set = encoder.encodeSetOf();
	for (int i = 0; i < values.size(); i++)
	{
	    encoder.encodeAny((byte[])values.elementAt(i));
	}
	encoder.endOf(set);
	encoder.endOf(marker);
    }

    public void decode(ASN1Decoder decoder) throws ASN1Exception
    {
	int marker = decoder.decodeSequence();
	type = decoder.decodeObjectIdentifier();
	values = new Vector(1);
	int set = decoder.decodeSetOf();
	while (!decoder.endOf(set))
	{
	    values.addElement(decoder.decodeAnyAsByteArray());
	}
	decoder.endOf(marker);
    }

    public void toString(StringBuffer buf, int indent)
    {
	StringUtil.indent(buf, indent);
	buf.append(getAttrName());
	buf.append('\n');
	for (int i = 0; i < values.size(); i++)
	{
	    buf.append(Hex.prettyDump(attributeAt(i), 48, ' ', indent + 1));
	    buf.append('\n');
	}
    }

    public String toString()
    {
	StringBuffer buf = new StringBuffer(80);
	toString(buf, 0);
	return new String(buf);
    }
}
