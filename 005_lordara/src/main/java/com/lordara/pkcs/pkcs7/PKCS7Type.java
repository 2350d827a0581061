package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Type;

/**
 * A PKCS#7 content type: the value that a ContentInfo carries under its
 * content type OID.
 */
public interface PKCS7Type
	extends ASN1Type
{
    /**
     * @return the content this type carries, or null.
     */
    public PKCS7Type getContent ()
	throws PKCS7Exception;

    /**
     * Set the content this type carries.
     */
    public void setContent (PKCS7Type content);

    /**
     * @return the type OID of the content this type carries.
     */
    public ASN1OID getContentType ();

    /**
     * @return the PKCS7Factory OID of this type.
     */
    public ASN1OID getType ();
}
