package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;

/**
 * ContentInfo - PKCS#7 contentInfo.
 *
 * <pre>
 *
 *	ContentInfo ::= SEQUENCE {
 *		contentType ContentType,
 *		content [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL
 *	}
 * </pre>
 *
 */
public class ContentInfo
	implements ASN1Type
{
    private ASN1OID contentType;
    private PKCS7Type content;

    /**
     * Constructs a new ContentInfo.
     */
    public ContentInfo ()
    { contentType = new ASN1OID(); }

    /**
     * Set the content; the content type becomes the content's type.
     */
    public void setContent (PKCS7Type content)
    {
	this.content = content;
	if (content != null)
	    contentType = content.getType();
    }

    /**
     * @return the content, or null if there is none.
     */
    public PKCS7Type getContent ()
    { return content; }

    public void setContentType (ASN1OID contentType)
    { this.contentType = contentType; }

    public ASN1OID getContentType ()
    { return contentType; }

    public void encode (ASN1Encoder enc)
	throws ASN1Exception
    {
	int seqId = enc.encodeSequence(true);
	enc.encodeObjectIdentifier(contentType);
	if (content != null) {
	    int expId = enc.encodeExplicit(ASN1Tag.makeContextTag(0), true);
	    content.encode(enc);
	    enc.endOf(expId);
	}
	enc.endOf(seqId);
    }

    public void decode (ASN1Decoder dec)
	throws ASN1Exception
    {
	int seqId = dec.decodeSequence();
	contentType = dec.decodeObjectIdentifier();
	content = null;
	if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
	    int expId = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
	    try {
		content = PKCS7Factory.getInstance(contentType);
	    } catch (PKCS7Exception e) {
		throw new ASN1Exception(e.getMessage());
	    }
	    content.decode(dec);
	    dec.endOf(expId);
	}
	dec.endOf(seqId);
    }
}
