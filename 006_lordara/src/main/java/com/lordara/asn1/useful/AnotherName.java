/*
 * Holds the otherName form of a GeneralName as an OID plus the still-encoded bytes found inside
 * its [0] wrapper. Instances come only from decoding. Two instances are equal when both the OID
 * and the value bytes match. constrains can only report an exact match or a different name type,
 * and throws in every other case.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;

import java.util.Arrays;

/**
 * otherName of a GeneralName :
 * <pre>
 * AnotherName ::= SEQUENCE {
 *      type-id    OBJECT IDENTIFIER,
 *      value      [0] EXPLICIT ANY DEFINED BY type-id }
 * </pre>
 */
public class AnotherName implements GeneralNameInterface
{
    private ASN1OID typeId;
    private byte[] value;

    /**
     * Package-private, so instances are built only within this package from a decoder; every field
     * is set by decode.
     */
    AnotherName(ASN1Decoder dec) throws ASN1Exception
    {
	decode(dec);
    }

    public int getType()
    {
	return GeneralName.otherName;
    }

    /**
     * @return the type-id.
     */
    public String getOID()
    {
	return typeId.get();
    }

    /**
     * @return the DER encoding of the value inside [0].
     */
    public byte[] getBytes()
    {
	return value;
    }

    public boolean equals(Object o)
    {
	if (!(o instanceof AnotherName))
	{
	    return false;
	}
	AnotherName other = (AnotherName)o;
	// Arrays.equals compares contents, so equal bytes held in separate arrays still count as
	// equal.
	return typeId.equals(other.typeId) && Arrays.equals(value, other.value);
    }

    public int hashCode()
    {
	// Hashes only the type-id, which stays consistent with equals because equal objects share a
	// type-id.
	return typeId.hashCode();
    }

    public int constrains(GeneralNameInterface gni)
	throws UnsupportedOperationException
    {
	// Returns -1 for null or for a name of another GeneralName type, and 0 for an equal otherName;
	// two different otherNames cannot be compared and lead to the exception below.
	if (gni == null || gni.getType() != GeneralName.otherName)
	{
	    return -1;
	}
	if (equals(gni))
	{
	    return 0;
	}
	throw new UnsupportedOperationException("Narrowing, widening and matching are not supported for AnotherName");
    }

    public int subtreeDepth() throws UnsupportedOperationException
    {
	throw new UnsupportedOperationException("subtreeDepth() not defined for AnotherName");
    }

    public String toString()
    {
	return toString(false, false);
    }

    public String toString(boolean canonical)
    {
	return toString(canonical, false);
    }

    /**
     * canonical is ignored; the result is the type-id name, prefixed with "OtherName: " when
     * withType is true, and the value bytes never appear.
     */
    public String toString(boolean canonical, boolean withType)
    {
	String ret = typeId.getName();
	if (withType)
	{
	    ret = "OtherName: " + ret;
	}
	return ret;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	int marker = enc.encodeSequence();
	enc.encodeObjectIdentifier(typeId);
	int explicit = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
	enc.encodeAny(value);
	enc.endOf(explicit);
	enc.endOf(marker);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	int marker = dec.decodeSequence();
	typeId = dec.decodeObjectIdentifier();
	// The wrapper must carry context tag 0; the content inside is kept as raw bytes and is not
	// interpreted by type-id.
	int explicit = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
	value = dec.decodeAnyAsByteArray();
	dec.endOf(explicit);
	dec.endOf(marker);
    }
}
