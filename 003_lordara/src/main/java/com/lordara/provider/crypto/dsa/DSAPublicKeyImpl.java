package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * This class represents the instance of <code>DSAPublicKey</code>.
 * This class implements <code>DSAPublicKey</code>, and handle the key
 * based on X.509 SubjectKeyInfo.
 */

public final class DSAPublicKeyImpl implements DSAPublicKey {
	/**
	 * y and params are the only state that equals and hashCode read; keyInfo caches the X.509
	 * encoding built from them.
	 */
	private BigInteger y;
	private DSAParameterSpec params;
	private PublicKeyInfo keyInfo; //this keyInfo has y encoded with DER encoder.
	/**
	 * Starts false; only the value-taking and decoding constructors set it, so a key from the
	 * no-argument constructor never rebuilds from y and params.
	 */
	private boolean modified = false;

	/**
	  * Constructs a DSA public key.
	  */
	public DSAPublicKeyImpl() { keyInfo = new PublicKeyInfo();}

	/**
	  * Constructs a DSA public key.
	  * @param y an integer
	  * @param p the prime p of the key parameters
	  * @param q the subprime q of the key parameters
	  * @param g the base g of the key parameters
	  * @exception InvalidKeyException if the key is not in a valid format
	  */
	public DSAPublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
		this.y = y;
		this.params = new DSAParameterSpec(p, q, g);
		this.keyInfo = new PublicKeyInfo();
		modified = true;
	}

	/** Constructs a DSA public key.
	  * @param encoded The encoded key in its format. The format has to be X.509 SubjectPublicKeyInfo.
	  * @exception InvalidKeyException if the key is not in a valid format
	  */
	public DSAPublicKeyImpl(byte[] encoded) throws InvalidKeyException {
		try{
			keyInfo = new PublicKeyInfo(encoded);
			// Only the DSA algorithm identifier is accepted; other key types are rejected before
			// their parameters are parsed.
			if (!keyInfo.getAlg().equals("1.2.840.10040.4.1"))
				throw new InvalidKeyException("this algorithm is not DSA");
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("DSA", com.lordara.provider.crypto.LordaraProvider.NAME);
			parameters.init(keyInfo.getAlgParameter());
			params = (DSAParameterSpec)parameters.getParameterSpec(DSAParameterSpec.class);
			// The subject public key holds y as a DER INTEGER.
			DERDecoder decoder = new
				DERDecoder(keyInfo.getPublicKeyAsByteArray());
			y = decoder.decodeInteger();
			// Forces the first getEncoded to re-encode from the decoded values rather than echo
			// the input bytes.
			modified = true;
		}catch(Exception e) {throw new InvalidKeyException(e.toString());}
	}

	/**
	  * Returns the parameters associated with the public key.
	  * @return DSAParams
	  */
	public final DSAParams getParams() {return params;}

	/**
	  * Returns the value <i>y</i>.
	  * @return BigInteger
	  */
	public final BigInteger 
getY() {
		return y;
	}

	/** Returns the key algorithm, always "DSA".
	  * @return "DSA".
	  */
	public final String getAlgorithm() {return "DSA";}

	/** Returns the key encoding format, always "X.509".
	  * @return "X.509".
	  */
	public final String getFormat() {return "X.509";}

	/** Returns the key encoded in its format.
	  * @return byte[] of the encoded key. <code>null</code> if the key is invalid.
	  */
	public final byte[] getEncoded() {
		try {
			if (!modified)
				return keyInfo.getEncoded();
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("DSA", com.lordara.provider.crypto.LordaraProvider.NAME);
			parameters.init(params);
			// The algorithm identifier and its parameters are set separately here, whereas the
			// private key sets one AlgorithmID.
			keyInfo.setAlgName("1.2.840.10040.4.1");
			keyInfo.setAlgParameter(parameters.getEncoded());
			DEREncoder encoder = new DEREncoder();
			encoder.encodeInteger(y);
			byte[] tempEncoded = encoder.toByteArray();
			keyInfo.setPublicKey(tempEncoded);
			byte[] result = keyInfo.getEncoded();
			// Cleared only after a successful encode, so a failed attempt is retried on the next
			// call.
			modified = false;
			return result;
		} catch(Exception e) {
			// Callers see null on failure, never an exception.
			e.printStackTrace();
			return null;
		}
	}

	/**
	  * Compare the key with other key that is handed as a parameter.
	  */
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DSAPublicKey))
			return false;
		DSAPublicKey key = (DSAPublicKey)obj;
		DSAParams params = key.getParams();
		if (!this.params.getP().equals(params.getP()))
			return false;
		if (!this.params.getG().equals(params.getG()))
			return false;
		if (!this.params.getQ().equals(params.getQ()))
			return false;
		return y.equals(key.getY());
	}

	/**
	 * Hashes y alone, consistent with equals; a null y hashes to 0.
	 */
	public final int hashCode() {
		if (y == null)
			return 0;
		else
			return y.hashCode();
	}
}
