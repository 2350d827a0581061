package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * A classes of DSA private key interface. This class implements
 * java.security.interfaces.DSAPrivateKey interface.
 */
public final class DSAPrivateKeyImpl implements DSAPrivateKey {
    private BigInteger X;
    private DSAParameterSpec spec;
    /**
     * Starts empty for the value constructors; getEncoded fills it in when it encodes.
     */
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    private boolean modified = false;

    static Class dsaParameterSpecClass;

    /** Default constructor. */
    public DSAPrivateKeyImpl() {
    }

    public DSAPrivateKeyImpl(BigInteger x, BigInteger p,
			     BigInteger q, BigInteger g) throws InvalidKeyException
    {
	X = x;
	spec = new DSAParameterSpec(p, q, g);
	modified = true;
    }

    /**
     * Create an object with already encoded object. This will inforce
     * decoding which can cause exception. 
     * 
     * @param encoded DER encoded object
     * @exception InvalidKeyException 
     *			when encountered error during decoding
     */   
    public DSAPrivateKeyImpl(byte[] encoded) throws InvalidKeyException
    {
	try {
	    pkinfo = new PrivateKeyInfo(encoded);

	    // DSA algorithm identifier. getEncoded writes the same OID, so both paths must agree.
	    if (!pkinfo.getAlgorithm().equals("1.2.840.10040.4.1"))
		    throw new InvalidKeyException("this algorithm is not DSA");
	    
	    // Any installed DSA provider may decode the parameters, while getEncoded asks for the
	    // Lordara provider.
	    AlgorithmParameters p = AlgorithmParameters.getInstance("DSA");
	    p.init(pkinfo.getParameters());
	    
	    spec = 
		(DSAParameterSpec)p.getParameterSpec(dsaParameterSpecClass != null? dsaParameterSpecClass : (dsaParameterSpecClass = classForName("java.security.spec.DSAParameterSpec")));

	    DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
	    X = dec.decodeInteger();
            // The decoded key is marked modified, so the first getEncoded call rebuilds the
            // encoding from spec and X.
            modified = true;
	} catch (Exception ex) {
	    throw new InvalidKeyException(ex.toString());
	}
    }

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e){
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /** Returns the standard algorithm name for this key. */
    public String getAlgorithm() {
	return "DSA";
    }

    /** Returns the DER encoded byte array which represents this key. */
    public byte[] getEncoded() {
	try {
	    // Once a rebuild succeeds, modified is cleared and later calls return the stored encoding.
	    if (!modified) {
		/* If the key object is not modified, simply return
		   encoded object */
		return pkinfo.getEncoded();
	    }

	    AlgorithmParameters p = AlgorithmParameters.getInstance("DSA", "Lordara");
	    p.init(spec);
	    pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10040.4.1",  p.getEncoded()));

	    /* encode X */

	    DEREncoder enc = new DEREncoder();
	    // The private key octets hold X as a single DER INTEGER.
	    enc.encodeInteger(X);

	    byte[] priv = enc.toByteArray();
	    pkinfo.setPrivateKey(priv);

	    byte[] result = pkinfo.getEncoded();
	    modified = false;

	    return result;
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Any failure gives null rather than an exception, so callers must check for null.
	    return null;
	}
    }

    /** Returns the name of the encoding format for this key. */
    public String getFormat() {
	return "PKCS#8";
    }

    /** Returns <code>DSAParameterSpec</code> of DSA Algorithm. */
    public DSAParams getParams() {
	return spec;
    }

    /** Returns the value of <code>BigInteger</code> X. */
    public BigInteger getX() {
	return X;
    }
}
