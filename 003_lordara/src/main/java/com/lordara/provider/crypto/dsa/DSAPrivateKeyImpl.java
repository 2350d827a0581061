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
 * This class represents the instance of <code>DSAPrivateKey</code>.<p> This
 * class implements <code>DSAPrivateKey</code>, and handle the key based on
 * PKCS#8.
 */
public final class DSAPrivateKeyImpl implements DSAPrivateKey {
    /**
     * x and params are the only state that equals and hashCode read; keyInfo only caches the
     * PKCS#8 encoding built from them.
     */
    private BigInteger x;
    private DSAParameterSpec params;
    private PrivateKeyInfo keyInfo = new
	PrivateKeyInfo(); //this keyInfo has a priv key that is encoded
    // with DER encoder.
    private boolean modified = true;

/**
 * Constructs a DSA private key.
 */
    public DSAPrivateKeyImpl() {}

/**
 * Constructs a DSA private key
 * @param x an integer
 * @param p the prime p of the key parameters
 * @param q the subprime q of the key parameters
 * @param g the base g of the key parameters
 * @exception InvalidKeyException if the key is not in a valid format
 */
    public DSAPrivateKeyImpl(BigInteger x, BigInteger p, BigInteger q, BigInteger g) throws InvalidKeyException {
	this.x = x;
	this.params = new DSAParameterSpec(p, q, g);
	// Forces the first getEncoded call to build keyInfo from x and params.
	modified = true;
    }

/**
 * Constructs a DSA private key from its encoding.
 * @param encoded The encoded key in its format. The format has to be PKCS#8.
 * @exception InvalidKeyException if the key is not in a valid format
 */
    public DSAPrivateKeyImpl(byte[] encoded) throws InvalidKeyException {
	// Every failure here, including the non-DSA check, is rethrown as a new InvalidKeyException
	// carrying only the original exception's text.
	try {
	    keyInfo = new PrivateKeyInfo(encoded);
	    // Only the DSA algorithm identifier is accepted; other key types are rejected before their
	    // parameters are parsed.
	    if (!keyInfo.getAlgorithm().equals("1.2.840.10040.4.1")) {
		throw new InvalidKeyException("this algorithm is not DSA");
	    }
	    AlgorithmParameters parameters
		= AlgorithmParameters.getInstance("DSA",
						  com.lordara.provider.crypto.LordaraProvider.NAME);
	    // This provider's DSA AlgorithmParameters decodes the DER parameters into p, q and g.
	    parameters.init(keyInfo.getParameters());
	    params = (DSAParameterSpec)parameters.getParameterSpec(DSAParameterSpec.class);
	    // The private key field holds x as a DER INTEGER, not as raw magnitude bytes.
	    DERDecoder decoder = new DERDecoder(keyInfo.getPrivateKey());
	    x = decoder.decodeInteger();
	    // Set although keyInfo already holds the input, so the first getEncoded re-encodes from
	    // the decoded x and params instead of echoing the input bytes.
	    modified = true;
	} catch(Exception e) {throw new InvalidKeyException(e.toString());}
    }

/**
 * Returns the parameters associated with the private key.
 * @return DSAParams
 */
    public final DSAParams getParams() {return params;}

/**
 * Returns the value <i>x</i>.
 * @return BigInteger
 */
    public final BigInteger getX() {return x;}

/** Returns the key algorithm, always "DSA".
 * @return "DSA".
 */
    public final String getAlgorithm() {return "DSA";}

/** Returns the key encoding format, always "PKCS#8".
 * @return "PKCS#8".
 */
    public final String getFormat() {return "PKCS#8";}

/** Returns the key encoded in its format.
 * @return byte[] of the encoded key. <code>null</code> if the key is invalid.
 */
    public final byte[] getEncoded() {
	try {
	    // After one successful encode the cached bytes are returned; x and params have no setters
	    // here, so they cannot go stale.
	    if (!modified) return keyInfo.getEncoded();
	    AlgorithmParameters parameters = AlgorithmParameters.getInstance("DSA", com.lordara.provider.crypto.LordaraProvider.NAME);
	    parameters.init(params);
	    keyInfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.10040.4.1", parameters.getEncoded()));
	    DEREncoder encoder = new DEREncoder();
	    encoder.encodeInteger(x);
	    byte[] tempEncoded = encoder.toByteArray();
	    keyInfo.setPrivateKey(tempEncoded);
	    byte[] result = keyInfo.getEncoded();
	    // Cleared only after the whole encode succeeded; if any step throws, the next call
	    // rebuilds from scratch.
	    modified = false;
	    return result;
	}
	catch(Exception e) {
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
	if (!(obj instanceof DSAPrivateKey))
	    return false;

	DSAPrivateKey key = (DSAPrivateKey)obj;
	DSAParams params = key.getParams();

	if (!this.params.getP().equals(params.getP()))
	    return false;
	if (!this.params.getG().equals(params.getG()))
	    return false;
	if (!this.params.getQ().equals(params.getQ()))
	    return false;
	return x.equals(key.getX());
    }

    /**
     * Hashes x alone, which stays consistent with equals because equal keys have equal x; a key
     * from the no-argument constructor hashes to 0.
     */
    public final int hashCode() {
	if (x == null)
	    return 0;
	else
	    return x.hashCode();
    }

}
