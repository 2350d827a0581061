package com.lordara.provider.crypto.dsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAParameterSpec;

/**
 * DSA public key.
 */
public final class DSAPublicKeyImpl implements DSAPublicKey {
    private BigInteger Y;
    private DSAParameterSpec spec;
    private PublicKeyInfo kinfo;
    /**
     * Starts false. Only the constructors that set Y and spec raise it, so an object from the
     * no-argument constructor returns kinfo's own encoding.
     */
    private boolean modified = false;
    
    /**
     * Basic constructor.
     */
    public DSAPublicKeyImpl() {
        kinfo = new PublicKeyInfo();
    }
    
    /**
     * Constructor.
     * @param Y Y of the DSA public key.
     * @param P P of DSA parameters.
     * @param Q Q of DSA parameters.
     * @param G G of DSA parameters.
     * @exception InvalidKeyException If an error occurs.
     */
    public DSAPublicKeyImpl(BigInteger Y,
        BigInteger P, BigInteger Q, BigInteger G)
        throws InvalidKeyException {
        this.Y = Y;
        spec = new DSAParameterSpec(P, Q, G);
        kinfo = new PublicKeyInfo();
        modified = true;
    }
    
    /**
     * Constructor.
     * @param pubkey ASN.1 encoded DSA public key.
     * @exception InvalidKeyException If an error occurs.
     */
    public DSAPublicKeyImpl(byte[] pubkey) throws InvalidKeyException {
        try {
            // get parameters
            kinfo = new PublicKeyInfo(pubkey);
            // 1.2.840.10040.4.1 is the DSA algorithm OID; any other algorithm is rejected. That
            // rejection is caught below and rewrapped.
            if (kinfo.getAlg().equals("1.2.840.10040.4.1")) {
                AlgorithmParameters ap =
                    AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
                ap.init(kinfo.getAlgParameter());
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
            
            // get Y
            DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray());
            Y = dec.decodeInteger();
            // The flag is raised even though the bytes were parsed, so the next getEncoded
            // re-encodes from Y and spec.
            modified = true;
        }
        catch (Exception ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }
    
    /**
     * Returns the parameters.
     */
    public DSAParams getParams() {
        return spec;
    }
    
    /**
     * Returns the Y value of public key.
     * @return The Y value of public key.
     */
    public BigInteger getY() {
        return Y;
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
        // The encoding is a SubjectPublicKeyInfo, the structure the X.509 name refers to.
        return "X.509";
    }
    
    /**
     * Returns the encoded form of this key
     * @return the encoded form of this key
     */
    public byte[] getEncoded() {
        try {
            if (!modified) {
                return kinfo.getEncoded();
            }
            
            // get parameters
            AlgorithmParameters param =
                AlgorithmParameters.getInstance("DSA", LordaraProvider.NAME);
            param.init(spec);
            // The algorithm OID and its DER parameters are set separately, before the key bits.
            kinfo.setAlgName("1.2.840.10040.4.1");
            kinfo.setAlgParameter(param.getEncoded());
            
            // get Y
            DEREncoder enc = new DEREncoder();
            enc.encodeInteger(Y);
            byte[] key = enc.toByteArray();
            kinfo.setPublicKey(key);
            byte[] ret = kinfo.getEncoded();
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
        else if (!(o instanceof DSAPublicKey)) {
            return false;
        }
        
        DSAPublicKey p = (DSAPublicKey) o;
        DSAParams pa = p.getParams();
        // Keys are equal when P, G, Q and Y all match, whatever the implementation class of the
        // other key.
        if (!spec.getP().equals(pa.getP())) {
            return false;
        }
        
        if (!spec.getG().equals(pa.getG())) {
            return false;
        }
        
        if (!spec.getQ().equals(pa.getQ())) {
            return false;
        }
        
        return Y.equals(p.getY());
    }
    
    /**
     * Returns hash code value for this key
     */
    public int hashCode() {
        // The hash uses Y only, which agrees with equals.
        if (Y == null) {
            return 0;
        }
        return Y.hashCode();
    }
    
    /**
     * Shared by all instances and filled lazily by the byte[] constructor.
     */
    static Class dsaSpecClass;
}
