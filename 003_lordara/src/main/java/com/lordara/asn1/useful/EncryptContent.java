package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * EncryptContent ::= SEQUENCE {
 *   vid VID,
 *   random BIT STRING
 * }
 */
public class EncryptContent implements ASN1Type
{
	/** VID */
	private VID		vid = new VID();

	/** Random */
	private ASN1BitString	random;

	/**
	 * vid starts as an empty VID so decode() can fill it. random stays null until set or decoded,
	 * and getRandom() and encode() need it.
	 */
	public EncryptContent()
	{
	}

	public EncryptContent(VID vid, byte[] random)
	{
		setVID(vid);
		setRandom(random);
	}

	public EncryptContent(byte[] ec) throws ASN1Exception
	{
		DERDecoder decoder = new DERDecoder(ec);
		decode(decoder);
	}

	public void decode(ASN1Decoder decoder) throws ASN1Exception
	{
		int content;

		// The order is fixed: the VID first, then an untagged BIT STRING.
		content = decoder.decodeSequence();

		// decode vid
		vid.decode(decoder);

		// decode random
		random = decoder.decodeBitString();

		decoder.endOf(content);
	}

	public void encode(ASN1Encoder encoder) throws ASN1Exception
	{
		int content;

		content = encoder.encodeSequence();

		// encode vid
		vid.encode(encoder);

		// encode random
		encoder.encodeBitString(random);

		encoder.endOf(content);
	}

	/**
	 * Get EncryptContent
	 */
	public byte[] getEncoded() throws ASN1Exception
	{
		DEREncoder e = new DEREncoder();
		encode(e);
		return e.toByteArray();
	}

	/**
	 * Get random
	 */
	public byte[] getRandom()
	{
		return random.getAsByteArray();
	}

	/**
	 * Get VID
	 */
	public VID getVID()
	{
		return vid;
	}

	/**
	 * Set vid and random.
	 * @param vid VID
	 * @param random Random
	 */
	public void set(VID vid, byte[] random)
	{
		setVID(vid);
		setRandom(random);
	}

	/**
	 * Set random
	 */
	public void setRandom(byte[] random)
	{
		// A new bit string is built on each call, so a previously returned random object is left
		// unchanged.
		this.random = new ASN1BitString();
		this.random.setByteArray(random);
	}

	/**
	 * Set VID
	 */
	public void setVID(VID vid)
	{
		this.vid = vid;
	}

}
