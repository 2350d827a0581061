package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.ASN1Object;

import java.math.BigInteger;

class KCDSASignedData extends ASN1Object
{
	private ASN1BitString R;
	private BigInteger	S;

	KCDSASignedData(byte[] r, BigInteger s)
	{
		R = new ASN1BitString();
		R.setByteArray(r);	
		// Zero unused bits makes every bit of every byte of r part of the value.
		R.setUnusedBits(0);
		S = s;
	}

	public KCDSASignedData(byte[] byteArray) throws ASN1Exception
	{
	    R = new ASN1BitString();
		DERDecoder dec = new DERDecoder(byteArray);
		decode(dec);

		// A copy of the input is kept as the encoding and marked unmodified, so it is not
		// re-encoded.
		this.encoded = (byte[])byteArray.clone();
		this.modified = false;
	}

	/**
	 * <p>
	 * Returns the r value of KCDSA signature. This value is used
	 * to verify signed data.
	 * </p>
	 *
	 * @return the value of r.
	 */
	public byte[] getR()
	{
		return R.getAsByteArray();
	}

	/**
     * <p>
     * Returns the s value of KCDSA signature. This value is used
     * to verify signed data.
     * </p>
     *
     * @return the value of s.
     */
	public BigInteger getS()
	{
		return S;
	}

	/**
	 * This reads SEQUENCE { BIT STRING r, INTEGER s }, and encode must keep the same order.
	 */
	public void decode(ASN1Decoder dec) throws ASN1Exception
	{
        int id = dec.decodeSequence( );

        this.R = dec.decodeBitString( );
        this.S = dec.decodeInteger( );

        dec.endOf(id);
	}

    public void encode(ASN1Encoder enc) throws ASN1Exception
    {
        int id = enc.encodeSequence( );

        enc.encodeBitString(this.R);
        enc.encodeInteger(this.S);

        enc.endOf(id);
    }



}
