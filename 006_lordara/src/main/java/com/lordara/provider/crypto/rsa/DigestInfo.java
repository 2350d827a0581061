package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;

/**
* DigestInfo is the context of the RSA signature/verification. Generally,
* the digested data is attached to the DigestInfo instance.
*/
public class DigestInfo extends ASN1Object
{
	/**
	 * Never null: setDigestAlgorithm changes this instance in place instead of replacing it.
	 */
	private AlgorithmID digestAlg = new AlgorithmID();

	private byte[] digest = null;

	public DigestInfo()
	{
	}

	/**
	* DigestInfo constructor from a digest algorithm and an already digested text.
	*
	* @param	digestAlg	name of the digest algorithm
	* @param	digest		already digested text
	*/
	public DigestInfo(String digestAlg, byte[] digest)
	{
		setDigestAlgorithm(digestAlg);
		setDigest(digest);
	}

	/**
	* DigestInfo constructor decoded from binary data. 
	*
	* @param	ber binary format of DigestInfo 
	* @exception ASN1Exception Illegal state of ber encoded byte array.
	*/
	public DigestInfo(byte[] ber) throws ASN1Exception
	{
		DERDecoder d = new DERDecoder(ber);
		decode(d);

		// initialize encoded and modified member.
		encoded = (byte[])ber.clone();
		// The input is kept as the stored encoding and marked unmodified. It is cloned so later
		// changes to the caller's array cannot alter it.
		modified = false;
	}

	/**
	* set Digest Algorithm.
	*
	* @param digestAlg name of the digest algorithm
	*/
	public void setDigestAlgorithm(String digestAlg) 
	{	
		// Sets the algorithm and resets its parameter, so no parameter from an earlier algorithm
		// is carried into the encoding.
		this.digestAlg.setAlgorithm(digestAlg);
		this.digestAlg.setParameter(null);
		this.digestAlg.omitParameter(false);
	}
	
	/**
	* set digested text. 
	*
	* @param digest already digested text.
	*/
	public void setDigest(byte[] digest)
	{
		// Even if default encoded is not null, one of setValue function is called.
		// encoded should be initialized. when setValue method is called..
		modified = true; 
		this.digest = digest;
	}

	/**
	* get digest algorithm
	*
	* @return algorithm name of digest algorithm.
	*/
	public String getDigestAlgorithm()
	{
		return digestAlg.getAlgName();
	}

	/**
	* get digested data..
	*
	* @return digested data.
	*/
	public byte[] getDigest()
	{
		return( digest ); 
	}

	/**
	* Encode for DER. 
	*
	* @param enc ASN1 encoder
	* @exception ASN1Exception
	*/
	public void encode(ASN1Encoder enc) throws ASN1Exception
	{
		// The field order is the algorithm identifier, then the digest as an OCTET STRING. decode
		// reads the fields back in the same order.
		int id = enc.encodeSequence();	

		digestAlg.encode(enc);
		enc.encodeOctetString(digest);
	
		enc.endOf(id);
	}

	/**
	* Decode method for DigestInfo.
	*
	* @param dec ASN1 decoder
	* @exception ASN1Exception
	*/
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
		int id = dec.decodeSequence();

		digestAlg.decode(dec);
		this.digest = dec.decodeOctetString();

		dec.endOf(id);
	}

	/**
	 * Returns null instead of throwing when encoding fails, so callers must handle a null result.
	 */
	public byte[] getEncoded()
	{
		try
		{
			return ( super.getEncoded() );
		}
		catch ( Exception ex )
		{
		}
    
		return ( null );
	}
}
