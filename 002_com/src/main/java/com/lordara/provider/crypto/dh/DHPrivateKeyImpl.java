/*
 * Holds a Diffie-Hellman private value x with its domain parameters and converts it to and from
 * PKCS#8 PrivateKeyInfo bytes. Keys are built from numbers, as the key pair generator does, or by
 * decoding bytes, whose algorithm identifier, DH parameters and DER INTEGER are parsed into spec
 * and X. The modified flag tells getEncoded whether pkinfo must be rebuilt from X and spec before
 * serializing.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;

public final class DHPrivateKeyImpl implements DHPrivateKey {

    private BigInteger X;
    private DHParameterSpec spec;
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * True while X or spec have not yet been written into pkinfo.
     */
    private boolean modified = false;

    public DHPrivateKeyImpl() {
    }

    public DHPrivateKeyImpl(BigInteger X, BigInteger p, BigInteger g, int exponentSize) throws InvalidKeyException {
		super();
		this.X = X;
		spec = new DHParameterSpec(p, g, exponentSize);
		modified = true;
    }

    public DHPrivateKeyImpl(BigInteger X, BigInteger p, BigInteger g) throws InvalidKeyException {
    	super();
    	this.X = X;
    	// An exponent length of zero leaves L unspecified in the spec.
    	spec = new DHParameterSpec(p, g, 0);
    	modified = true;
    }

	public DHPrivateKeyImpl(byte encoded[]) throws InvalidKeyException {

		super();

		try {
			pkinfo = new PrivateKeyInfo(encoded);
			// The identifier is checked before any parameter parsing.
			if (!pkinfo.getAlgorithm().equals("1.2.840.10046.2.1")) throw new InvalidKeyException("this algorithm is not DH");

			// Uses the first installed provider that handles DH, unlike getEncoded, which names
			// the provider constant.
			AlgorithmParameters params = AlgorithmParameters.getInstance("DH");
			params.init(pkinfo.getParameters());
			spec = (DHParameterSpec)params.getParameterSpec(dhParameterSpecClass == null ? (dhParameterSpecClass = loadClass("javax.crypto.spec.DHParameterSpec")) : dhParameterSpecClass);

			byte key[] = pkinfo.getPrivateKey();
			DERDecoder keyDec = new DERDecoder(key);
			X = keyDec.decodeInteger();
			
			// Makes the first getEncoded rebuild from X and spec rather than return the input
			// structure.
			modified = true;
		} catch (Exception e) {
		    // Every parse failure, including the wrong-algorithm check above, surfaces as
		    // InvalidKeyException carrying the cause's text.
		    throw new InvalidKeyException(e.toString());
		}

    }

    public DHParameterSpec getParams() {
		return spec;
    }

    public BigInteger getX() {
		return X;
    }

    public String getAlgorithm() {
	return "DH";
    }

    public String getFormat() {
	return "PKCS#8";
    }

    public byte[] getEncoded() {

		byte[]encoded = null;

		try {
    		if (!modified) {
    		    encoded = pkinfo.getEncoded();
    		} else {
    			AlgorithmParameters params = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
    			params.init(spec);
    			// The DH parameters become the algorithm parameters, and x is stored as a DER
    			// INTEGER in the private key field.
    			pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10046.2.1", params.getEncoded()));

    			DEREncoder enc = new DEREncoder();
    			enc.encodeInteger(X);
    			byte key[] = enc.toByteArray();
    			pkinfo.setPrivateKey(key);
    			encoded = pkinfo.getEncoded();
    			modified = false;
    		}
		} catch (Exception e) {
	    	// On failure the trace is printed, modified stays set and null is returned.
	    	e.printStackTrace();
		}
		return encoded;
    }

    public boolean equals(Object obj) {

    	if (this == obj) return true;

    	// Works against any DHPrivateKey implementation, comparing p, g and x; the exponent length
    	// L is ignored.
    	if (!(obj instanceof DHPrivateKey)) return false;

    	DHPrivateKey priKey = (DHPrivateKey)obj;

    	DHParameterSpec params = priKey.getParams();
    	if (!spec.getP().equals(params.getP())) return false;
    	if (!spec.getG().equals(params.getG())) return false;
    	return X.equals(priKey.getX());
    }

    public int hashCode() {
		// Uses only x, so equal keys hash alike, while keys sharing x under different p collide.
		return X == null ? 0 : X.hashCode();
    }

    static Class dhParameterSpecClass = null;
    static Class loadClass(String className) {
      	try {
       		return Class.forName(className);
      	} catch (ClassNotFoundException e) {
	    	throw new NoClassDefFoundError(e.getMessage());
      	}
    }
}
