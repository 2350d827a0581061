/*
 * Holds the fields of a MacData structure and converts them to and from ASN.1. The caller sets the
 * algorithm name, digest and salt before encode, or decode fills them in. Both methods walk the
 * fields in the same nested order: DigestInfo first, then salt, then the optional iteration count.
 */
package com.lordara.pki.pkcs12;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Type;
import com.lordara.asn1.useful.AlgorithmID;

/**
 *	the MAC of a PFX
 *
 *	<pre>
 *	MacData ::= SEQUENCE {
 *		mac		DigestInfo,
 *		macSalt		OCTET STRING,
 *		iterations	INTEGER DEFAULT 1
 *	}
 *	DigestInfo ::= SEQUENCE {
 *		digestAlgorithm	AlgorithmIdentifier,
 *		digest		OCTET STRING
 *	}
 *	</pre>
 */
public class MacData implements ASN1Type
{
	private String algorithm;
	private byte[] digest;
	private byte[] salt;
	/**
	 * Starts at 1, the DEFAULT of the iterations field, so an object that is never given a count
	 * encodes without the field.
	 */
	private int iteration = 1;


	public MacData ()
	{
	}


	public String getAlgorithm ()
	{
		return algorithm;
	}


	public void setAlgorithm (String algorithm)
	{
		this.algorithm = algorithm;
	}


	public int getIteration ()
	{
		return iteration;
	}


	public void setIteration (int iteration)
	{
		this.iteration = iteration;
	}


	public byte[] getSalt ()
	{
		return salt;
	}


	public void setSalt (byte[] salt)
	{
		this.salt = salt;
	}


	public byte[] getDigest ()
	{
		return digest;
	}


	public void setDigest (byte[] digest)
	{
		this.digest = digest;
	}


	public void encode (ASN1Encoder enc) throws ASN1Exception
	{
		int id = enc.encodeSequence ();
		int digestInfo = enc.encodeSequence ();
		new AlgorithmID (algorithm).encode (enc);
		enc.encodeOctetString (digest);
		enc.endOf (digestInfo);
		enc.encodeOctetString (salt);
		// A count of 1 is left out, matching the DEFAULT; for example 2048 is written, but 1 is
		// not.
		if (iteration != 1)
		{
			enc.encodeInteger (iteration);
		}
		enc.endOf (id);
	}


	public void decode (ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence ();
		int digestInfo = dec.decodeSequence ();
		AlgorithmID aid = new AlgorithmID ();
		aid.decode (dec);
		// Only the algorithm name is kept; any parameters in the AlgorithmIdentifier are dropped.
		algorithm = aid.getAlgName ();
		digest = dec.decodeOctetString ();
		dec.endOf (digestInfo);
		salt = dec.decodeOctetString ();
		// Reset before the optional field is checked, so a reused object does not keep the count
		// from an earlier decode when the field is absent.
		iteration = 1;
		// When the outer sequence has not ended after the salt, the remaining element is read as
		// the iteration count.
		if (!dec.endOf (id))
		{
			iteration = dec.decodeIntegerAsInt ();
			dec.endOf (id);
		}
	}
}
