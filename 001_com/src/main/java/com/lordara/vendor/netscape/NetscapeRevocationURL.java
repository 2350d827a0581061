/*
 * Carries a CRL revocation location as a certificate extension under the OID above, held as a
 * string and written to or read from extVal as one DER IA5String. URL-typed setters and the
 * constructor store the URL's text form, and getRevocationURLAsURL parses it back on each call.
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

/**
* This class provides a distribution URL for a CRL.
* This extension is only be advisory because the CRL referenced
* by the user is not checked to ensure its validity.
*
*/
public class NetscapeRevocationURL extends Extension
	implements SettableExtension
{
    /**
     * The OID value of the 'Revocation URL' extension.
     */
    public static final String OID = "2.16.840.1.113730.1.3";
    private String url = null;
    
    public NetscapeRevocationURL()
    {
	// Starts non-critical with an empty URL, which shouldOmitted treats as absent.
	this(false, "");
    }

    public NetscapeRevocationURL(boolean critical, String url)
    {
	this.setExtensionID(OID);
	this.setCritical(critical);
	// Going through set means a newly built object already has modified raised.
	this.set(url);
    }

    public NetscapeRevocationURL(boolean critical, URL url)
    {
    	// The URL is stored as its toString text; a null URL throws NullPointerException here.
    	this(critical, url.toString());
    }

    public NetscapeRevocationURL(byte[] rawExtVal) throws ASN1Exception
    {
	this();
	// this() sets the OID first; cloning keeps the caller's array separate from extVal.
	extVal = (byte[]) rawExtVal.clone();

	// decode extension
	decodeExtValue0();
    }

    public String getRevocationURL()
    {
	return this.url;
    }
    
    public URL getRevocationURLAsURL() throws MalformedURLException
    {
    	// Parses anew on each call, so the default "" throws MalformedURLException because it
    	// names no protocol.
    	return new URL(url);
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
	extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
	url = dec.decodeIA5String();
    }

    protected boolean shouldOmitted()
    {
        // Null and "" both mean nothing to write.
        if( this.url == null || this.url.length() == 0 )
	    return true;
	    
	return false;
    }

    public boolean loadExtension(boolean critical, String extVal,
    		X509Certificate c)
    {
	setCritical(critical);
	
	// Stores the text unparsed, ignores the certificate, and always reports success.
	this.url = new String(extVal);

	return true;
    }
}
