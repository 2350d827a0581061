/*
 * Carries an SSL server name as a certificate extension under the OID above, stored as a string
 * and converted to or from extVal as one DER IA5String by encodeExtValue and decodeExtValue. The
 * byte-array constructor decodes supplied bytes, while set and loadExtension replace the name
 * directly.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
* This class provides a Netscape Extension concept, 'SSL Server Name'.
*/
public class NetscapeSSLServerName extends Extension implements SettableExtension
{
    /**
     * The OID value of the 'SSL Server Name' extension.
     */
    public static final String OID = "2.16.840.1.113730.1.12";
    
    private String name = null;

    public NetscapeSSLServerName()
    {
	// Non-critical with an empty name, which shouldOmitted reports as absent.
	this(false, "");
    }

    public NetscapeSSLServerName(boolean critical, String sname)
    {
	this.setExtensionID(OID);
	this.setCritical(critical);
	// Copies the argument; a null name throws NullPointerException.
	this.name = new String(sname);
    }

    public NetscapeSSLServerName(byte[] rawExtVal) throws ASN1Exception
    {
	this();
	// this() sets the OID and criticality before the cloned bytes are decoded.
	extVal = (byte[]) rawExtVal.clone();

	// decode extension
	decodeExtValue0();
    }

    public String getSSLServerName()
    {
	return this.name;
    }

    public void set(String sname)
    {
	this.modified = true;
	this.name = new String(sname);
    }

    protected void encodeExtValue() throws ASN1Exception
    {
        DEREncoder enc = new DEREncoder();

	// The name is written as an IA5String, the same form decodeExtValue reads back.
	enc.encodeIA5String(this.name);
	extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception
    {
	DERDecoder dec = new DERDecoder(extVal);
	name = dec.decodeIA5String();
    }

    protected boolean shouldOmitted()
    {
        // A null or zero-length name means the extension is left out.
        if( this.name == null || this.name.length() == 0 )
	    return true;
	    
	return false;
    }

    public boolean loadExtension(boolean critical, String extVal,
    		X509Certificate c)
    {
	setCritical(critical);
	
	// The certificate argument is not used and the result is always true.
	this.name = new String(extVal);

	return true;
    }
}
