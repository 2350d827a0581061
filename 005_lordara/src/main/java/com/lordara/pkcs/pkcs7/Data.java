package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;

import java.io.ByteArrayOutputStream;

/**
 * Data -
 *
 * <pre>
 *
 * Data ::= OCTET STRING
 * </pre>
 *
 */
public class Data
	implements PKCS7Type
{
    /** 컨텐츠 **/
    private byte[] content;
    /**
     * Written in place of a null content by encode, so a Data with no content still encodes as a
     * zero-length OCTET STRING.
     */
    final byte[] emptycontent = new byte[0];

    /**
     * Constructs a new Data.
     */
    public Data ()
    { }

    /**
     * Constructs a new Data
     * with the data.
     *
     * @param content content data.
     */
    public Data (byte[] content)
    { this.content = content; }

    public byte[] getRawContent()
    { return content; }

    /**
     * Decodes the bytes with the platform default charset.
     */
    public String toString()
    { return new String(content); }

    /**
     * always return null.
     *
     * @see PKCS7Type
     */
    public PKCS7Type getContent ()
	throws PKCS7Exception
    { return null; }

    /**
     * Does nothing.
     *
     * @see PKCS7Type
     */
    public void setContent (PKCS7Type content)
    { }

    /**
     * always return null.
     *
     * @see PKCS7Type
     */
    public ASN1OID getContentType ()
    { return null; }

    /**
     * @return PKCS7Factory.data
     * @see PKCS7Type
     */
    public ASN1OID getType ()
    { return PKCS7Factory.data; }

    /**
     * Set the data.
     *
     * @param content set the data
     * @see PKCS7Type
     */
    public void setContent (byte[] content)
    { this.content = content; }

    /**
     * Encode the data.
     *
     * @see ASN1Type
     */
    public void encode (ASN1Encoder enc)
	throws ASN1Exception
    {
	// Null content still produces an OCTET STRING element with no octets, never an absent field.
	if(content == null) {
		enc.encodeOctetString(emptycontent);
		return;
	} 
	enc.encodeOctetString(content);
    }

    /**
     * Decode the data.
     *
     * @see ASN1Type
     */
    public void decode (ASN1Decoder dec)
	throws ASN1Exception
    {
	// constructed OCTET STRING: concatenate the fragments
	if((dec.peekNextTag() & 0x20) != 0)
	{
		// Bit 0x20 of the identifier is the BER constructed flag; the fragments are joined in the
		// order they appear.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The outer element keeps the OCTET STRING tag (4), so it is read as a sequence under that
		// implicit tag.
		dec.nextIsImplicit(4);
		int seqId = dec.decodeSequence();
		while(!dec.endOf(seqId)) {
			byte[] fragment =  dec.decodeOctetString();
			// ByteArrayOutputStream.write(byte[]) declares IOException, which is why the call is
			// wrapped.
			try { baos.write(fragment); } catch(Exception e) { }
		}
		content = baos.toByteArray();
		return;
	}

	content = dec.decodeOctetString();
    }
}
