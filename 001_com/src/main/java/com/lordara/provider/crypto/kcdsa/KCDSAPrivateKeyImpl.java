/*
 * Represents a KCDSA private key X with its public value Y and domain parameters, converting to
 * and from PKCS#8. The byte[] constructor checks the algorithm identifier and decodes the
 * parameters through the provider's KCDSA AlgorithmParameters. It then reads X and Y from a DER
 * SEQUENCE inside the key octets. getEncoded writes the same layout and keeps the result in
 * pkinfo, using the modified flag to decide whether to rebuild.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.interfaces.KCDSAParams;
import com.lordara.provider.crypto.interfaces.KCDSAPrivateKey;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class KCDSAPrivateKeyImpl implements KCDSAPrivateKey
{
	private BigInteger X;
	private BigInteger Y;
	private KCDSAParameterSpec spec;
	private PrivateKeyInfo pkinfo;

	/**
	 * True until getEncoded has built pkinfo once; every constructor sets it, so the first
	 * getEncoded call always rebuilds.
	 */
	private boolean modified;
	
	/**
	 * Leaves X, Y and spec unset.
	 */
	public KCDSAPrivateKeyImpl()
	{
	    pkinfo = new PrivateKeyInfo();
	    modified = true;
	}

	public KCDSAPrivateKeyImpl( BigInteger X, BigInteger Y, BigInteger P, BigInteger Q, BigInteger G ) throws InvalidKeyException
	{
        this.X = X;
        this.Y = Y;
        // The spec carries no J, seed or count, so the encoded parameters hold P, Q and G only.
        this.spec = new KCDSAParameterSpec(P,Q,G);
        this.pkinfo = new PrivateKeyInfo();
		this.modified = true;
	}

	public KCDSAPrivateKeyImpl( byte[] privkey ) throws InvalidKeyException
	{
		try{
			pkinfo = new PrivateKeyInfo(privkey);
	
			// The identifier is compared as a dotted string; any other algorithm is rejected.
			if(!pkinfo.getAlgorithm().equals("1.2.410.200004.1.21"))
			{
				throw new InvalidKeyException("this algorithm is not KCDSA");
			}
	
			AlgorithmParameters ap
						= AlgorithmParameters.getInstance("KCDSA",
									LordaraProvider.NAME);
						
			ap.init( pkinfo.getParameters( ) );

			// specClass caches the loaded spec class across instances; a missing class escapes as
			// NoClassDefFoundError rather than InvalidKeyException.
			Class c = specClass;
	        if (c == null) {
                try {
                        c = specClass = Class.forName("com.lordara.provider.crypto.spec.KCDSAParameterSpec");
                } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                }
	        }
            this.spec = (KCDSAParameterSpec) ap.getParameterSpec(c);

            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey( ));
            int seq = dec.decodeSequence( );
			this.X = dec.decodeInteger( );
			this.Y = dec.decodeInteger( );
			dec.endOf(seq);
	
			this.modified = true;
		}catch(Exception e){
			// Every other failure, including the non-KCDSA case above, is rewrapped with the
			// original exception's text.
			throw new InvalidKeyException(e.toString());
		}
	}

	public KCDSAParams getParams()
	{
		return this.spec;
	}

	public BigInteger getX()
	{
		return this.X;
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
		return "PKCS#8";
	}

	public byte[] getEncoded()
	{
		try
		{
			// Once encoded, later calls return pkinfo's encoding without rebuilding; nothing here
			// sets modified back to true.
			if(!modified)
				return pkinfo.getEncoded();

			AlgorithmParameters param
				= AlgorithmParameters.getInstance("KCDSA",LordaraProvider.NAME);
			param.init(spec);

			pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.410.200004.1.21",param.getEncoded()));

			DEREncoder enc = new DEREncoder();
			int seq = enc.encodeSequence( );
			
			enc.encodeInteger(this.X);
			enc.encodeInteger(this.Y);
			enc.endOf(seq);

			byte[] key = enc.toByteArray( );

			pkinfo.setPrivateKey(key);
			
			byte [] ret = pkinfo.getEncoded( );
			this.modified = false;
			return ret;
		}catch(Exception e){
			// Failures are printed and reported as a null result rather than thrown.
			e.printStackTrace();
			return null;
		}
		
	}
	static Class specClass;
}
