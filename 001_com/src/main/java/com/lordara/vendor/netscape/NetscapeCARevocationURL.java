/*
 * Carries a CA revocation URL as an X.509 extension under the OID below, held as a string and
 * encoded as a DER IA5String. The value arrives through a constructor, set, loadExtension, or
 * decoding DER bytes, and encodeExtValue writes the current string back into extVal. shouldOmitted
 * is true for a null or empty URL.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;

public class NetscapeCARevocationURL
extends Extension
implements SettableExtension
{
	/** OID of this Extension */
	public static final String OID = "2.16.840.1.113730.1.4";

    private String url = null;

	public NetscapeCARevocationURL()
	{
	    this(false, "");
	}

	public NetscapeCARevocationURL(boolean critical, String url)
	{
		this.setExtensionID(OID);
		this.setCritical(critical);

		this.set(url);
	}

	/**
	 * Calls URL.toString, so a null URL throws NullPointerException before any field is set.
	 */
	public NetscapeCARevocationURL(boolean critical, URL url)
    {
        this(critical, url.toString());
    }

 	public NetscapeCARevocationURL(byte[] data) throws ASN1Exception
	{
 	    this();

	    this.extVal = (byte[])data.clone();
		decodeExtValue0();
	}

    public String getCARevocationURL()
    {
        return this.url;
    }

    /**
     * Builds a fresh URL on each call; the default empty string throws MalformedURLException.
     */
    public URL getCARevocationURLAsURL() throws MalformedURLException
    {
        return new URL(this.url);
    }

	public void set(String url)
	{
        this.modified = true;
		this.url = new String(url);
	}

	public void set(URL url)
	{
        this.modified = true;
		this.url = url.toString();
	}
	

	protected void encodeExtValue() throws ASN1Exception
	{
        DEREncoder enc = new DEREncoder();

        enc.encodeIA5String(this.url);

        this.extVal = enc.toByteArray();
	}


	protected void decodeExtValue() throws ASN1Exception
	{
        DERDecoder dec = new DERDecoder(this.extVal);

        this.url = dec.decodeIA5String();
	}


	protected boolean shouldOmitted()
    {
        if(this.url == null || this.url.length() == 0)
            return true;

        return false;
    }

	/**
	 * Sets criticality and the URL text directly, leaving modified as it was, and returns true.
	 */
	public boolean loadExtension(boolean critical, String rawValue, X509Certificate issuerCert) {
        this.setCritical(critical);
		this.url = new String(rawValue);
        return true;
	}
}
