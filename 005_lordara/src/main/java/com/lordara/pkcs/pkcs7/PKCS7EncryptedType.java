package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.BERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * Base of the PKCS#7 types whose content travels encrypted in an
 * EncryptedContentInfo (EnvelopedData, SignedAndEnvelopedData, EncryptedData).
 */
public abstract class PKCS7EncryptedType
	implements PKCS7Type
{
    /** the encrypted content and its type */
    protected EncryptedContentInfo encryptedContentInfo;
    /** 3 when sealed, 2 when opened */
    protected int status;
    /** encoding of the content: to seal, or opened */
    protected byte[] plainContent;

    private PKCS7Type content;

    /**
     * Set the content to seal.
     *
     * @see PKCS7Type
     */
    public void setContent (PKCS7Type content)
    {
	this.content = content;
	plainContent = null;
	encryptedContentInfo.setContentType(content.getType());
    }

    /**
     * @return the content set to seal, or the opened content.
     * @throws PKCS7Exception if there is none or it can't be decoded.
     * @see PKCS7Type
     */
    public PKCS7Type getContent ()
	throws PKCS7Exception
    {
	if (content == null) {
	    if (plainContent == null)
		throw new PKCS7Exception("no content: not opened");
	    PKCS7Type type = PKCS7Factory.getInstance(getContentType());
	    try {
		type.decode(new BERDecoder(plainContent));
	    } catch (Exception ex) {
		throw new PKCS7Exception(ex.toString());
	    }
	    content = type;
	}
	return content;
    }

    /**
     * @return the encoding of the content.
     * @throws PKCS7Exception if there is no content or it can't be encoded.
     */
    public byte[] getPlainContent ()
	throws PKCS7Exception
    {
	if (plainContent == null) {
	    try {
		DEREncoder enc = new DEREncoder();
		getContent().encode(enc);
		plainContent = enc.toByteArray();
	    } catch (PKCS7Exception ex) {
		throw ex;
	    } catch (Exception ex) {
		throw new PKCS7Exception(ex.toString());
	    }
	}
	return plainContent;
    }

    /**
     * @return the type OID of the encrypted content.
     * @see PKCS7Type
     */
    public ASN1OID getContentType ()
    { return encryptedContentInfo.getContentType(); }
}
