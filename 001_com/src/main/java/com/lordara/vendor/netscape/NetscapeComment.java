/*
 * Carries a free-text comment as a certificate extension under the OID above, keeping it as a Java
 * string and turning it into or out of extVal as a single DER IA5String through encodeExtValue and
 * decodeExtValue.
 */
package com.lordara.vendor.netscape;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.Extension;
import com.lordara.x509.extensions.SettableExtension;

import java.security.cert.X509Certificate;

/**
* This class provides a Netscape Extension concept, 'Comment'.
*/
public class NetscapeComment extends Extension implements SettableExtension
{
    public static final String OID = "2.16.840.1.113730.1.13";
    private String comment = null;
    
    public NetscapeComment()
    {
	// The default is non-critical with an empty comment, which shouldOmitted treats as absent.
	this(false, "");
    }

    public NetscapeComment(boolean critical, String comment)
    {
	this.setExtensionID(OID);
	this.setCritical(critical);
	this.comment = new String(comment);
    }

    public NetscapeComment(byte[] rawExtVal) throws ASN1Exception
    {
	// this() sets the OID and non-critical flag first; cloning keeps later changes to the caller's
	// array out of extVal.
	this();
	extVal = (byte[]) rawExtVal.clone();

	// decode extension
	decodeExtValue0();
    }

    public String getComment()
    {
	return this.comment;
    }

    /**
     * Raises modified before storing; a null argument throws NullPointerException from the String
     * copy.
     */
    public void set(String comment)
    {
	this.modified = true;
	this.comment = new String(comment);
    }
    
    protected void encodeExtValue() throws ASN1Exception
    {
	DEREncoder enc = new DEREncoder();

	enc.encodeIA5String(this.comment);
	extVal = enc.toByteArray();
    }

    protected void decodeExtValue() throws ASN1Exception
    {
        DERDecoder dec = new DERDecoder(extVal);
	comment = dec.decodeIA5String();
    }

    protected boolean shouldOmitted()
    {
        // Both null and "" count as absent, so the no-argument object is omitted.
        if( this.comment == null || this.comment.length() == 0 )
	    return true;
	    
	return false;
    }

    public boolean loadExtension(boolean critical, String extVal,
    		X509Certificate c)
    {
	setCritical(critical);
	
	// The certificate argument is ignored, the text is stored as given, and the result is always
	// true.
	this.comment = new String(extVal);

	return true;
    }
}
