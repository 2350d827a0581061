/*
 * Holds one ASN.1 object identifier as a general name of the RID type, and encodes and decodes it
 * as a bare OBJECT IDENTIFIER. Equality accepts another OIDName, an ASN1OID, a dotted OID string,
 * or a name that OIDDictionary resolves to an OID. Hashing and string output both read oid.get(),
 * so the oid must first be set by a constructor or by decode.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.OIDDictionary;

public class OIDName implements GeneralNameInterface
{
    /**
     * Null after the no-argument constructor until decode assigns it.
     */
    private ASN1OID  oid;

    /**
     * Create an empty OIDName.
     **/
    public OIDName ()
    {
    }

    OIDName (ASN1Decoder decoder) throws ASN1Exception
    {
	decode (decoder);
    }

    public OIDName (String oid)
    {
	this.oid = new ASN1OID (oid);
    }

    public OIDName (ASN1OID oid)
    {
	this.oid = oid;
    }

    public int getType ()
    {
	return GeneralName.RID;
    }

    public String getName ()
    {
	return this.oid.get ();
    }

    public ASN1OID getOID ()
    {
	return this.oid;
    }

    public int hashCode ()
    {
	return oid.get ().hashCode ();
    }

    public boolean equals (Object obj)
    {
	if (this == obj)
	{
	    return true;
	}

	if (obj instanceof OIDName)
	{
	    return oid.equals (((OIDName)obj).oid);
	}

	if (obj instanceof ASN1OID)
	{
	    return oid.equals (((ASN1OID)obj));
	}

	if (obj instanceof String)
	{
	    if (ASN1OID.isOID ((String)obj))
	    {
		return oid.equals (obj);
	    }

	    String  name = (String)obj;

	    // A string that is not an OID is treated as an attribute name; if the dictionary knows no
	    // such name, the comparison is false.
	    name = OIDDictionary.getOIDbyName (name);
	    if (name == null)
	    {
		return false;
	    }

	    return oid.equals (name);
	}

	return false;
    }

    /**
     * Returns -1 for null or a non-RID name and 0 for an equal OID; any different RID throws,
     * because only exact matching is handled.
     */
    public int constrains (GeneralNameInterface name)
	    throws UnsupportedOperationException
    {
	int  constraintType;

	if (name == null)
	{
	    constraintType = -1;
	}
	else if (name.getType () != GeneralName.RID)
	{
	    constraintType = -1;
	}
	else if (equals ((OIDName)name))
	{
	    constraintType = 0;
	}
	else
	{
	    throw new UnsupportedOperationException ("Narrowing, widening and matching are not supported for OIDName");
	}

	return constraintType;
    }

    public int subtreeDepth () throws UnsupportedOperationException
    {
	throw new UnsupportedOperationException ("subtreeDepth() not defined for OIDName");
    }

    public String toString ()
    {
	return toString (false, false);
    }

    public String toString (boolean ignored1)
    {
	return toString (ignored1, false);
    }

    /**
     * The first argument has no effect; withPrefix adds "RID: " before the dotted OID.
     */
    public String toString (boolean ignored1, boolean withPrefix)
    {
	String  result = oid.get ();

	if (withPrefix)
	{
	    result = "RID: " + result;
	}

	return result;
    }

    /**
     * ASN.1 encode.
     *
     * OIDName ::= OBJECT IDENTIFIER
     **/
    public void encode (ASN1Encoder encoder) throws ASN1Exception
    {
	encoder.encodeObjectIdentifier (oid);
    }

    public void decode (ASN1Decoder decoder) throws ASN1Exception
    {
	this.oid = decoder.decodeObjectIdentifier ();
    }
}
