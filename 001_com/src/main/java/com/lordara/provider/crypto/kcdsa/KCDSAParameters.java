/*
 * Holds KCDSA domain parameters for the AlgorithmParameters API and converts them between
 * KCDSAParameterSpec and a DER SEQUENCE. The sequence always carries P, Q and G, then optionally
 * J, the seed as an OCTET STRING, and the counter. engineGetEncoded writes and engineInit(byte[])
 * reads that same layout, so values set from either source round-trip.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.AlgorithmParametersSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

/**
 * KCDSAParameters implementation
 */
public class KCDSAParameters
extends AlgorithmParametersSpi
{
	/**
	 * All null until one of the engineInit methods runs; count stays 0 unless a spec or an
	 * encoding supplied one.
	 */
	protected BigInteger P, Q, G;
	protected BigInteger J;
	protected byte [] seed;
	protected int count;

	public KCDSAParameters()
	{
        	super();
	}

	protected byte[] engineGetEncoded() throws IOException
	{
		try
		{

			DEREncoder enc = new DEREncoder();
			int seq = enc.encodeSequence();

			enc.encodeInteger(P);
			enc.encodeInteger(Q);
			enc.encodeInteger(G);

			// The generation values are written only when both J and seed are set; a spec with
			// only P, Q and G encodes as three integers.
			if( J != null && seed != null ){
				enc.encodeInteger(J);
				enc.encodeOctetString(seed);
				enc.encodeInteger(count);
			}

			enc.endOf(seq);
			return enc.toByteArray();
		}catch(ASN1Exception ex){
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * The format name is ignored; DER is the only encoding.
	 */
	protected byte[] engineGetEncoded (String format) throws IOException
	{
		return engineGetEncoded();
	}

	protected AlgorithmParameterSpec engineGetParameterSpec (Class paramSpec)
	throws InvalidParameterSpecException
	{
                try{
                        Class specClass = Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec");
                        // Accepts KCDSAParameterSpec or a subclass of it as the requested type;
                        // the returned spec is built from the current fields.
                        if(specClass.isAssignableFrom(paramSpec)){
				return new KCDSAParameterSpec( P, Q, G, J, seed, count );
			}
                        throw new InvalidParameterSpecException ("Inappropriate parameter Specification");
                }catch(ClassNotFoundException e){
                        throw new InvalidParameterSpecException 
			("Unsupported parameter specification: " + e.getMessage());
                }

	}

	protected void engineInit (AlgorithmParameterSpec paramSpec) throws
			InvalidParameterSpecException
	{
		if(!(paramSpec instanceof KCDSAParameterSpec))
			throw new InvalidParameterSpecException
					("Inappropriate parameter specification");

		this.P = ((KCDSAParameterSpec)paramSpec).getP();
		this.Q = ((KCDSAParameterSpec)paramSpec).getQ();
		this.G = ((KCDSAParameterSpec)paramSpec).getG();
		this.J = ((KCDSAParameterSpec)paramSpec).getJ();
		this.seed = ((KCDSAParameterSpec)paramSpec).getSeed();
		this.count = ((KCDSAParameterSpec)paramSpec).getCount();
	}

	protected void engineInit (byte[] params) throws IOException
	{
		try{
			DERDecoder dec = new DERDecoder( params );
			int seq = dec.decodeSequence();
			this.P = dec.decodeInteger();
			this.Q = dec.decodeInteger();
			this.G = dec.decodeInteger();

			// If the sequence ends after G, then J, seed and count keep their previous values.
			if( !dec.endOf(seq) )
			{
				this.J = dec.decodeInteger( );
				this.seed = dec.decodeOctetString( );
				this.count = dec.decodeIntegerAsInt( );
				dec.endOf(seq);
			}

		}catch(ASN1Exception ex){
			// Decoder errors are rethrown as IOException carrying only the message.
			throw new IOException(ex.getMessage());
		}
	}

	protected void engineInit (byte[] params, String format) throws IOException
	{
		engineInit( params );
	}

	protected String engineToString()
	{
		// Expects P, Q and G to be set; the generation values are left out.
		return "\n\tp: " + P.toString() + "\n" + 
				"\tq: " + Q.toString() + "\n" + 
				"\tg: " + G.toString() + "\n";
	}
}
