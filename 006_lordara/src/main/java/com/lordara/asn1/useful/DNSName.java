/*
 * Holds a DNS name carried as an IA5String and compares names without regard to case. constrains
 * returns the GeneralNameInterface codes by asking within, in both directions, whether one name
 * sits on a label boundary under the other. subtreeDepth counts the labels.
 */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/**
 * dNSName of a GeneralName (IA5String). An empty name stands for
 * every DNS name.
 */
public class DNSName implements GeneralNameInterface
{
    String name;

    DNSName(ASN1Decoder dec) throws ASN1Exception
    {
	decode(dec);
    }

    public DNSName(String name) throws IllegalArgumentException
    {
	if (name == null)
	{
	    throw new IllegalArgumentException("DNSName may not be null");
	}
	this.name = name;
    }

    public int getType()
    {
	return GeneralName.dNSName;
    }

    public boolean equals(Object o)
    {
	if (o instanceof DNSName)
	{
	    return name.equalsIgnoreCase(((DNSName)o).name);
	}
	return false;
    }

    public int hashCode()
    {
	// Lower-casing gives equal hashes to names that equals treats as the same.
	return name.toLowerCase().hashCode();
    }

    public int constrains(GeneralNameInterface gni)
	throws UnsupportedOperationException
    {
	if (gni == null || gni.getType() != GeneralName.dNSName)
	{
	    return -1;
	}
	// Lower-casing both sides makes containment ignore case, as equals does.
	String other = ((DNSName)gni).name.toLowerCase();
	String self = name.toLowerCase();
	if (self.equals(other))
	{
	    return 0;
	}
	if (within(self, other))
	{
	    return 1;
	}
	if (within(other, self))
	{
	    return 2;
	}
	return 3;
    }

    /**
     * True if <code>host</code> lies in the domain <code>domain</code>:
     * it ends with it on a label boundary.
     */
    static boolean within(String host, String domain)
    {
	// An empty domain contains every host.
	if (domain.length() == 0)
	{
	    return true;
	}
	if (!host.endsWith(domain))
	{
	    return false;
	}
	return domain.charAt(0) == '.'
	    || (host.length() > domain.length()
		&& host.charAt(host.length() - domain.length() - 1) == '.');
    }

    /**
     * @return the number of labels.
     */
    public int subtreeDepth() throws UnsupportedOperationException
    {
	// Depth is one more than the number of periods: "a.b.c" gives 3, and an empty name gives 1.
	int depth = 1;
	for (int i = name.indexOf('.'); i >= 0; i = name.indexOf('.', i + 1))
	{
	    depth++;
	}
	return depth;
    }

    public String toString()
    {
	return toString(false, false);
    }

    public String toString(boolean canonical)
    {
	return toString(canonical, false);
    }

    public String toString(boolean canonical, boolean withType)
    {
	String ret = canonical ? name.toLowerCase() : name;
	if (withType)
	{
	    ret = "DNSName: " + ret;
	}
	return ret;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	enc.encodeIA5String(name);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	name = dec.decodeIA5String();
    }
}
