/*
 * Holds a single certificate type name as an X.509 extension under the OID below, stored as text
 * and written as a DER BMPString. The name comes from a constructor, set, loadExtension, or
 * decoding existing extension bytes. shouldOmitted reports true for a null or empty name.
 */
package com.lordara.vendor.ms;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

public class MSEnrollCerttype
extends Extension
implements SettableExtension
{
	/** OID of this Extension */
	public static final String OID = "1.3.6.1.4.1.311.20.2";

	// the certificate type.
	private String certtype = null;

	public MSEnrollCerttype()
	{
	    	this(false, "");
	}

 	public MSEnrollCerttype(byte[] data)
	throws ASN1Exception {
	    this();
		// The input is cloned before decoding, and this() has already set the OID and the
		// non-critical flag.
		this.extVal = (byte[])data.clone();
		decodeExtValue0();
	}
	
	public MSEnrollCerttype(boolean critical, String setcerttype)
	{
		this.setExtensionID(OID);
		this.setCritical(critical);

		this.certtype = new String(setcerttype);
	}

	
	public String getCertType()
	{
		return this.certtype;
	}

	public void set(String certtype)
	{
		this.modified = true;
		this.certtype = new String(certtype);
	}


	protected void encodeExtValue() throws ASN1Exception
	{
		DEREncoder enc = new DEREncoder();

		enc.encodeBMPString(this.certtype);

		this.extVal = enc.toByteArray();
	}


	protected void decodeExtValue() throws ASN1Exception
	{
		DERDecoder dec = new DERDecoder(this.extVal);

		this.certtype = dec.decodeBMPString();
	}
	
	
	protected boolean shouldOmitted()
    {
        if(this.certtype == null || this.certtype.length() == 0)
            return true;

        return false;
    }

	/**
	 * Takes the raw value as the name without decoding, does not set modified, and always returns
	 * true.
	 */
	public boolean loadExtension(boolean critical, String rawValue, X509Certificate issuerCert) {
        this.setCritical(critical);
		this.certtype = new String(rawValue);
        return true;
	}

}
