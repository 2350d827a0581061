/*
 * Represents a KCDSA public value Y with its domain parameters, converting to and from the
 * PublicKeyInfo structure reported as X.509 format. The byte[] constructor checks the algorithm
 * identifier and decodes the parameters via the provider's KCDSA AlgorithmParameters. It then
 * reads Y as a single DER INTEGER from the key bits. getEncoded writes the same layout once and
 * then reuses kinfo's encoding.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPublicKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPublicKeyImpl implements KCDSAPublicKey
{
	private BigInteger Y;
	private KCDSAParameterSpec spec;
	private PublicKeyInfo kinfo;

	private boolean modified;
	
	/**
	 * Unlike the other constructors, this one sets modified to false, so getEncoded returns the
	 * encoding of the empty PublicKeyInfo without using Y or spec.
	 */
	public KCDSAPublicKeyImpl( ) 
	{
	    modified = false;
	    kinfo = new PublicKeyInfo();
	}

	public KCDSAPublicKeyImpl( BigInteger Y, BigInteger P, BigInteger Q, BigInteger G ) throws InvalidKeyException
	{
        this.Y = Y;
        // The spec has no J, seed or count, so the encoded parameters hold P, Q and G only.
        this.spec = new KCDSAParameterSpec(P,Q,G);
        this.kinfo = new PublicKeyInfo();
		this.modified = true;
	}
	public KCDSAPublicKeyImpl( byte[] pubkey ) throws InvalidKeyException
	{
		try{
			this.kinfo = new PublicKeyInfo(pubkey);
		
			if(! kinfo.getAlg().equals("1.2.410.200004.1.21"))
			{
				throw new InvalidKeyException("this algorithm is not KCDSA");
			}
			
			AlgorithmParameters ap
						= AlgorithmParameters.getInstance("KCDSA",
									LordaraProvider.NAME);
			ap.init( kinfo.getAlgParameter( ) );

			// Same cached class lookup as in the private key, but with this class's own static
			// field.
			Class c = specClass;
	        if (c == null) {
                try {
                        c = specClass = Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec");
                } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
	        }
	        this.spec = (KCDSAParameterSpec)ap.getParameterSpec(c);
	
			DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray( ));
    		// The key bits hold a bare INTEGER, not a SEQUENCE as in the private key.
    		this.Y = dec.decodeInteger( );
			this.modified = true;
		}catch(Exception ex){
			throw new InvalidKeyException(ex.getMessage());
		}

	}


	public KCDSAParams getParams()
	{
		return this.spec;
	}

	public BigInteger getY()
	{
		return this.Y;
	}

	public String getAlgorithm()
	{
		return "KCDSA";
	}

	public String getFormat()
	{
		return "X.509";
	}

	public byte[] getEncoded()
	{
		try
		{
			// After the first successful build, kinfo's encoding is returned as is.
			if(!modified)
				return kinfo.getEncoded( );

			AlgorithmParameters param
				= AlgorithmParameters.getInstance("KCDSA",LordaraProvider.NAME);
			param.init(this.spec);

			kinfo.setAlgName(new String("1.2.410.200004.1.21"));
			kinfo.setAlgParameter(param.getEncoded());

			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(this.Y);
			byte[] key = enc.toByteArray( );

			kinfo.setPublicKey(key);
			
			byte [] ret = kinfo.getEncoded( );
			this.modified = false;
			return ret;
		}catch(Exception ex){
			// Errors are printed and null is returned instead of an exception.
			ex.printStackTrace();
		}
		return null;
	}
	static Class specClass;
}
