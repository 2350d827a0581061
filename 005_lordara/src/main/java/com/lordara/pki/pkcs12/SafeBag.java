package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.Attributes;

/**
 *	a bag of a SafeContents; BagFactory converts its value
 *
 *	<pre>
 *	SafeBag ::= SEQUENCE {
 *		bagId		OBJECT IDENTIFIER,
 *		bagValue	[0] EXPLICIT ANY DEFINED BY bagId,
 *		bagAttributes	SET OF Attribute OPTIONAL
 *	}
 *	</pre>
 */
public class SafeBag implements ASN1Type
{
	private ASN1OID bagId;
	private byte[] encodedValue;
	private Object bagValue;
	private Attributes bagAttr;


	public SafeBag ()
	{
	}


	/**
	 *	@param bagId the bag type, one of the BagFactory OIDs
	 *	@param bagValue the value BagFactory encodes for the type
	 *	@param bagAttr the attributes, or null
	 */
	public SafeBag (ASN1OID bagId, Object bagValue, Attributes bagAttr)
	{
		this.bagId = bagId;
		this.bagValue = bagValue;
		this.bagAttr = bagAttr;
	}


	public ASN1OID getBagId ()
	{
		return bagId;
	}


	/**
	 *	@return the value decoded by BagFactory, null for an unknown bag type
	 */
	public Object getBagValue () throws PKCS12Exception
	{
		if (bagValue == null)
		{
			bagValue = BagFactory.decodeBag (bagId, encodedValue);
		}
		return bagValue;
	}


	/**
	 *	@return the attributes, or null
	 */
	public Attributes getBagAttr ()
	{
		return bagAttr;
	}


	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		if (encodedValue == null)
		{
			try
			{
				encodedValue = BagFactory.encodeBag (bagId, bagValue);
			}
			catch (PKCS12Exception e)
			{
				throw new ASN1Exception (e.toString ());
			}
		}
		int id = enc.encodeSequence ();
		enc.encodeObjectIdentifier (bagId);
		int exp = enc.encodeExplicit (ASN1Tag.makeExplicitTag (0));
		enc.encodeAny (encodedValue);
		enc.endOf (exp);
		if (bagAttr != null && bagAttr.size () > 0)
		{
			bagAttr.encode (enc);
		}
		enc.endOf (id);
	}


	public void decode (ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence ();
		bagId = dec.decodeObjectIdentifier ();
		int exp = dec.decodeExplicit (ASN1Tag.makeExplicitTag (0));
		encodedValue = dec.decodeAnyAsByteArray ();
		dec.endOf (exp);
		bagValue = null;
		bagAttr = null;
		if (!dec.endOf (id))
		{
			bagAttr = new Attributes ();
			bagAttr.decode (dec);
			dec.endOf (id);
		}
	}
}
