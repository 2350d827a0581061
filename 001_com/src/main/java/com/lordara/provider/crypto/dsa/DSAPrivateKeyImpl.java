package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA private key.
 */
public final class DSAPrivateKeyImpl implements DSAPrivateKey {
    /**
     * X and spec stay null after the no-argument constructor. getEncoded, equals and getParams
     * assume they were set.
     */
    private BigInteger X;
    private DSAParameterSpec spec;
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * Starts true, so the first getEncoded builds pkinfo from X and spec.
     */
    private boolean modified = true;
    
    /**
     * Basic constructor.
     */
    public DSAPrivateKeyImpl() {
        ;
    }
    
    /**
     * Constructor.
     * @param X X of the DSA private key.
     * @param P P of DSA parameters.
     * @param Q Q of DSA parameters.
     * @param G G of DSA parameters.
     * @exception InvalidKeyException If an error occurs.
     */
    public DSAPrivateKeyImpl(BigInteger X,
        BigInteger P, BigInteger Q, BigInteger G)
        throws InvalidKeyException {
        this.X = X;
        spec = new DSAParameterSpec(P, Q, G);
        modified = true;
    }
    
    /**
     * Constructor.
     * @param privkey ASN.1 encoded DSA private key.
     * @exception InvalidKeyException If an error occurs.
     */
    public DSAPrivateKeyImpl(byte[] privkey) throws InvalidKeyException {
        try {
            // get parameters
            pkinfo = new PrivateKeyInfo(privkey);
            // 1.2.840.10040.4.1 is the DSA algorithm OID; any other algorithm is rejected. That
            // rejection is caught below and rewrapped, so its message becomes the toString of the
            // inner exception.
            if (pkinfo.getAlgorithm().equals(
                "1.2.840.10040.4.1")) {
                // The parameters are decoded by this provider's own DSA AlgorithmParameters, not
                // by whichever provider is preferred.
                AlgorithmParameters ap =
                    AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
                ap.init(pkinfo.getParameters());
                // The spec class is looked up once and cached in the static field. Two threads
                // racing here only repeat the lookup.
                Class c = dsaSpecClass;
                if (c == null) {
                    try {
                        c = Class.forName("java.security.spec.DSAParameterSpec");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                    dsaSpecClass = c;
                }
                spec = (DSAParameterSpec) ap.getParameterSpec(c);
            }
            else {
                throw new InvalidKeyException("this algorithm is not DSA");
            }
            
            // get X
            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
            X = dec.decodeInteger();
            // The flag is raised even though the bytes were parsed, so the next getEncoded
            // re-encodes from X and spec rather than returning the input.
            modified = true;
        }
        catch (Exception ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }
    
    /** Returns the DSAParams parameters.
     */
    public DSAParams getParams() {
        return spec;
    }
    
    /*
     * Returns the X of DSA private key.
     * @return X of DSA private key.
     */
    public BigInteger getX() {
        return X;
    }
    
    /**
     * Returns the algorithm of this key
     * @return the algorithm of this key
     */
    public String getAlgorithm() {
        return "DSA";
    }
    
    /**
     * Returns the encoding format of this key
     * @return the encoding format of this key
     */
    public String getFormat() {
        return "PKCS#8";
    }
    
    /**
     * Returns the encoded form of this key
     * @return the encoded form of this key
     */
    public byte[] getEncoded() {
        try {
            // The flag is cleared only after a successful encode. Later calls then return pkinfo's
            // encoding without rebuilding it.
            if (!modified) {
                return pkinfo.getEncoded();
            }
            
            // get parameters
            AlgorithmParameters param =
                AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
            param.init(spec);
            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID(
                "1.2.840.10040.4.1", param.getEncoded()));
            
            // get X
            DEREncoder enc = new DEREncoder();
            enc.encodeInteger(X);
            byte key[] = enc.toByteArray();
            pkinfo.setPrivateKey(key);
            byte[] ret = pkinfo.getEncoded();
            modified = false;
            return ret;
        }
        catch (Exception ex) {
            // On any failure this returns null and leaves the flag set, so the next call tries
            // again.
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Verifies this key with <TT>o</TT>.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        else if (!(o instanceof DSAPrivateKey)) {
            return false;
        }
        
        DSAPrivateKey p = (DSAPrivateKey) o;
        DSAParams pa = p.getParams();
        // Keys are equal when P, G, Q and X all match, whatever the implementation class or
        // encoding of the other key.
        if (!spec.getP().equals(pa.getP())) {
            return false;
        }
        
        if (!spec.getG().equals(pa.getG())) {
            return false;
        }
        
        if (!spec.getQ().equals(pa.getQ())) {
            return false;
        }
        
        return X.equals(p.getX());
    }
    
    /**
     * Returns hash code value for this key
     */
    public int hashCode() {
        // The hash uses X only. This agrees with equals, since equal keys have equal X.
        if (X == null) {
            return 0;
        }
        return X.hashCode();
    }
    
    /**
     * Shared by all instances and filled lazily by the byte[] constructor.
     */
    static Class dsaSpecClass;
}
