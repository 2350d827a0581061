/*
 * Holds a Diffie-Hellman public value y with its domain parameters and converts it to and from the
 * X.509 public key structure wrapped by PublicKeyInfo. Keys come from numbers, from a ready
 * DHParameterSpec, or from decoding bytes whose algorithm identifier, DH parameters and DER
 * INTEGER fill spec and Y. A modified flag makes getEncoded rebuild kinfo from Y and spec once,
 * then reuse it.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public final class DHPublicKeyImpl implements DHPublicKey {

    private BigInteger Y;
    private DHParameterSpec spec;
    private PublicKeyInfo kinfo;
    /**
     * True until Y and spec have been written into kinfo.
     */
    private boolean modified;

	/**
	 * Y and spec stay null here, and this class has no setter for them.
	 */
	public DHPublicKeyImpl(){
	    super();
	    this.kinfo = new PublicKeyInfo();
	    modified = true;
	}

	/**
	 * Keeps the caller's spec object, while the constructors below each build a new one.
	 */
	public DHPublicKeyImpl(BigInteger Y, DHParameterSpec spec){
	    super();
	    this.Y = Y;
	    this.spec = spec;
	    this.kinfo = new PublicKeyInfo();
		modified = true;
	}

    public DHPublicKeyImpl(BigInteger Y, BigInteger p, BigInteger g, int exponentSize) throws InvalidKeyException {
		super();
		this.Y = Y;
		spec = new DHParameterSpec(p, g, exponentSize);
		this.kinfo = new PublicKeyInfo();
		modified = true;
    }

    public DHPublicKeyImpl(BigInteger Y, BigInteger p, BigInteger g) throws InvalidKeyException {
    	super();
    	this.Y = Y;
    	spec = new DHParameterSpec(p, g, 0);
    	this.kinfo = new PublicKeyInfo();
    	modified = true;
    }

    public DHPublicKeyImpl(byte encoded[]) throws InvalidKeyException  {
		super();
		try {
    		kinfo = new PublicKeyInfo(encoded);      
    	    // Rejection happens before the parameters are parsed.
    	    if (!kinfo.getAlg().equals("1.2.840.10046.2.1")) 
    	        throw new InvalidKeyException("this algorithm is not DH");    

    	    // Default provider lookup, unlike getEncoded, which names the provider constant.
    	    AlgorithmParameters params = AlgorithmParameters.getInstance("DH");
    	    params.init(kinfo.getAlgParameter());
    	    spec = (DHParameterSpec)params.getParameterSpec(dhParameterSpecClass == null ? (dhParameterSpecClass = loadClass("javax.crypto.spec.DHParameterSpec")) : dhParameterSpecClass);

    	    // The public key bits hold a DER INTEGER from which y is read.
    	    byte key[] = kinfo.getPublicKeyAsByteArray();	
    	    DERDecoder keyDec = new DERDecoder(key);
    	    Y = keyDec.decodeInteger();
    	    // Forces the first getEncoded to rebuild from Y and spec.
    	    modified = true;
		} catch (Exception e) {
		    throw new InvalidKeyException(e.toString());
		}
    }

    public DHParameterSpec getParams() {
		return spec;
    }

    public BigInteger getY() {
		return Y;
    }

    public String getAlgorithm() {
    	return "DH";
    }

    public String getFormat() {
    	return "X.509";
    }


    public byte[] getEncoded() {
		byte[] encoded = null;
		try {
			// Once built, the cached structure is serialized again without re-reading Y.
			if (!modified) return kinfo.getEncoded();

			AlgorithmParameters params = AlgorithmParameters.getInstance("DH", LordaraProvider.NAME);
			params.init(spec);
			// The identifier, the encoded DH parameters and the DER INTEGER of y are set in that
			// order before serializing.
			kinfo.setAlgName("1.2.840.10046.2.1");    
			kinfo.setAlgParameter(params.getEncoded());      
			DEREncoder enc = new DEREncoder();
			enc.encodeInteger(Y);
			byte key[] = enc.toByteArray();
			kinfo.setPublicKey(key);      
			encoded = kinfo.getEncoded(); 	  
	 		// Cleared only after serialization succeeds; on an exception the flag stays set and
	 		// null is returned.
	 		modified = false;
	  	
		} catch (Exception e) {
	    	e.printStackTrace();
		}
		return encoded;
    }

    /**
     * Matches any DHPublicKey with equal p, g and y; L is not compared.
     */
    public boolean equals(Object obj) {
		if (this == obj) return true;
 		if (!(obj instanceof DHPublicKey)) return false;
    
	 	DHPublicKey pubKey = (DHPublicKey)obj;
    	DHParameterSpec params = pubKey.getParams();
    	if (!spec.getP().equals(params.getP())) return false;
    	if (!spec.getG().equals(params.getG())) return false;
    	return Y.equals(pubKey.getY());
    }

    public int hashCode() {
		// Depends only on Y, so it agrees with equals.
		return Y == null ? 0 : Y.hashCode();
    }

    /**
     * Lazily filled cache of the DHParameterSpec class, shared by all instances.
     */
    static Class dhParameterSpecClass = null;
    static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage()); 
    	}
    }
}
