package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/**
 * uniformResourceIdentifier of a GeneralName (IA5String).
 * Constraints compare the host part (RFC 3280 4.2.1.11): a name
 * without "://" is a host, or a domain when it begins with a period.
 * An empty name stands for every URI.
 */
public class URIName implements GeneralNameInterface
{
    String uri;
    String host;

    URIName(ASN1Decoder dec) throws ASN1Exception
    {
	decode(dec);
    }

    public URIName(String uri) throws IllegalArgumentException
    {
	if (uri == null)
	{
	    throw new IllegalArgumentException("URIName may not be null");
	}
	setURI(uri);
    }

    private void setURI(String uri)
    {
	this.uri = uri;
	String h = uri;
	int start = uri.indexOf("://");
	if (start >= 0)
	{
	    h = uri.substring(start + 3);
	    int end = 0;
	    while (end < h.length() && "/?#".indexOf(h.charAt(end)) < 0)
	    {
		end++;
	    }
	    h = h.substring(h.lastIndexOf('@', end - 1) + 1, end);
	    int port = h.lastIndexOf(':');
	    if (port >= 0 && h.indexOf(']') < port)
	    {
		h = h.substring(0, port);
	    }
	}
	this.host = h.toLowerCase();
    }

    public int getType()
    {
	return GeneralName.URI;
    }

    public boolean equals(Object o)
    {
	if (o instanceof URIName)
	{
	    return uri.equalsIgnoreCase(((URIName)o).uri);
	}
	return false;
    }

    public int hashCode()
    {
	return uri.toLowerCase().hashCode();
    }

    public int constrains(GeneralNameInterface gni)
	throws UnsupportedOperationException
    {
	if (gni == null || gni.getType() != GeneralName.URI)
	{
	    return -1;
	}
	URIName other = (URIName)gni;
	if (uri.equalsIgnoreCase(other.uri))
	{
	    return 0;
	}
	if (other.covers(this))
	{
	    return 1;
	}
	if (covers(other))
	{
	    return 2;
	}
	return 3;
    }

    /**
     * True if this name is a host or domain (no "://") which the host of
     * <code>name</code> falls under.
     */
    private boolean covers(URIName name)
    {
	if (uri.indexOf("://") >= 0)
	{
	    return false;
	}
	return host.length() == 0 || host.equals(name.host)
	    || (host.charAt(0) == '.' && name.host.endsWith(host));
    }

    /**
     * @return the number of labels of the host.
     */
    public int subtreeDepth() throws UnsupportedOperationException
    {
	return new DNSName(host).subtreeDepth();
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
	String ret = canonical ? uri.toLowerCase() : uri;
	if (withType)
	{
	    ret = "URI: " + ret;
	}
	return ret;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
	enc.encodeIA5String(uri);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception
    {
	setURI(dec.decodeIA5String());
    }
}
