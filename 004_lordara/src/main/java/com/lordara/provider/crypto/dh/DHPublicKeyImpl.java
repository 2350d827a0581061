/*
 * Holds a Diffie-Hellman public value Y with its parameter spec and converts it to and from a DER
 * public-key-info encoding. Every constructor sets modified. The first getEncoded call therefore
 * rebuilds the encoding from spec and Y, using DH AlgorithmParameters from a named provider, and
 * stores it in kinfo. Later calls return that stored form until modified is set again.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * DHPublicKeyImpl is implementation class which implements DHPublicKey.
 * @see DHPublicKey
 * @see DHKeyAgreement
 */
public final class DHPublicKeyImpl implements DHPublicKey {
	private BigInteger Y;
	private DHParameterSpec spec;
	private PublicKeyInfo kinfo;
	/**
	 * When false, getEncoded returns kinfo's existing encoding without rebuilding it.
	 */
	private boolean modified = false;
	
	/**
	 * Class object for DHParameterSpec, looked up through classForName on the first decode and
	 * reused afterwards.
	 */
	static Class dhParameterSpecClass = null;
	
	/**
	 * Leaves Y and spec null; only kinfo is created.
	 */
	public DHPublicKeyImpl() {
		this.kinfo = new PublicKeyInfo();
		this.modified = true;
	}
	
	public DHPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger G)
	throws InvalidKeyException {
		this.Y		= Y;
		// A private-value length of 0 is what the two-argument DHParameterSpec constructor also
		// sets, meaning no length is given.
		this.spec	= new DHParameterSpec(P, G, 0);
		this.kinfo  = new PublicKeyInfo();
		this.modified = true;
	}
	
	public DHPublicKeyImpl(BigInteger Y, BigInteger P, BigInteger G, int l)
	throws InvalidKeyException {
		this.Y		= Y;
		this.spec = new DHParameterSpec(P, G, l);
		this.kinfo  = new PublicKeyInfo();
		this.modified = true;
	}
	
	public DHPublicKeyImpl(byte[] enc) throws InvalidKeyException {
		try {
			this.kinfo  = new PublicKeyInfo(enc);
			// Rejects any algorithm identifier other than the one getEncoded writes, before the
			// parameters are parsed.
			if (!this.kinfo.getAlg().equals("1.2.840.10046.2.1"))
				throw new InvalidKeyException("this algorithm is not DH");
			AlgorithmParameters algParams =
				AlgorithmParameters.getInstance("DH");
			algParams.init(this.kinfo.getAlgParameter());
			this.spec = (DHParameterSpec) algParams.getParameterSpec(dhParameterSpecClass != null ? dhParameterSpecClass : (dhParameterSpecClass = classForName("javax.crypto.spec.DHParameterSpec")));
			this.Y = new DERDecoder(this.kinfo.getPublicKeyAsByteArray()).decodeInteger();
			this.modified = true;
		} catch (Exception e) {
			// Every failure, including the algorithm check above, reaches the caller as an
			// InvalidKeyException carrying the text of the original exception.
			throw new InvalidKeyException(e.toString());
		}
	}

	static Class classForName(String paramString) {
	    try {
	      return Class.forName(paramString);
	    } catch (ClassNotFoundException localClassNotFoundException) {
	      // Turns a missing class into an Error, so callers need not handle a checked exception.
	      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
	    }
	  }
	
	public String getAlgorithm() {
		return "DH";
	}

	public byte[] getEncoded() {
		try {
			if (!this.modified)
				return this.kinfo.getEncoded();
			
			AlgorithmParameters algParams = AlgorithmParameters.getInstance("DH", "Lordara");
			algParams.init(spec);
			this.kinfo.setAlgName("1.2.840.10046.2.1");
			this.kinfo.setAlgParameter(algParams.getEncoded());
			
			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(this.Y);
			byte[] data = enc.toByteArray();
			this.kinfo.setPublicKey(data);
			data = kinfo.getEncoded();
			this.modified = false;
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getFormat() {
		return "X.509";
	}

	public DHParameterSpec getParams() {
		return this.spec;
	}

	public BigInteger getY() {
		return this.Y;
	}
}
