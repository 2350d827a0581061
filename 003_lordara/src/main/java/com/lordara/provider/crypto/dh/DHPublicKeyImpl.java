/*
 * Holds a Diffie-Hellman public value y with its group parameters and converts it to and from the
 * X.509 PublicKeyInfo form. A key is built either from y plus parameters or from encoded bytes.
 * For encoded bytes, the algorithm OID is checked, and the parameters and a DER INTEGER are
 * decoded through this provider's DH AlgorithmParameters. getEncoded builds the encoding on its
 * first call, stores it in publicKeyInfo and uses needsEncoding as the flag that every constructor
 * sets. Equality covers p, g and y against any DHPublicKey.
 */
package com.lordara.provider.crypto.dh;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.interfaces.DHPublicKey;
import com.lordara.cryptox.spec.DHParameterSpec;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;

public final class DHPublicKeyImpl implements DHPublicKey {
	
    private DHParameterSpec params;
    private BigInteger y;
    /**
     * True until getEncoded has filled publicKeyInfo; once false, getEncoded returns the stored
     * encoding without rebuilding it from params and y.
     */
    private boolean needsEncoding = false;
    private PublicKeyInfo publicKeyInfo;
    
    /**
     * Leaves y and params null; hashCode returns 0 for such a key.
     */
    public DHPublicKeyImpl() {
        publicKeyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }
    
    public DHPublicKeyImpl(BigInteger y, DHParameterSpec params) {
        this.y = y;
        this.params = params;
        publicKeyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }
    
    /**
     * Builds the parameter spec from p, g and the private value length l; the three-argument form
     * below passes 0 for l.
     */
    public DHPublicKeyImpl(BigInteger y, BigInteger p, BigInteger g, 
                           int l) throws InvalidKeyException {
        this.y = y;
        params = new DHParameterSpec(p, g, l);
        publicKeyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }
    
    public DHPublicKeyImpl(BigInteger y, BigInteger p, 
                           BigInteger g) throws InvalidKeyException {
        this.y = y;
        params = new DHParameterSpec(p, g, 0);
        publicKeyInfo = new PublicKeyInfo();
        needsEncoding = true;
    }
    
    /**
     * The algorithm OID must equal the string getEncoded writes. The algorithm parameter is
     * decoded by this provider's DH AlgorithmParameters, and the public key content is read as one
     * DER INTEGER for y. Any failure, the OID mismatch included, surfaces as InvalidKeyException
     * whose message is the caught exception's toString.
     */
    public DHPublicKeyImpl(byte[] encoded) throws InvalidKeyException {
        try {
            DERDecoder decoder;
            AlgorithmParameters algParams;
            
            publicKeyInfo = new PublicKeyInfo(encoded);
            if (!publicKeyInfo.getAlg().equals("1.2.840.10046.2.1")) {
                throw new InvalidKeyException("this algorithm is not DH");
            }
            algParams = AlgorithmParameters.getInstance("DH", 
                                                        LordaraProvider.NAME);
            algParams.init(publicKeyInfo.getAlgParameter());
            // The Class object is looked up by name once and kept in the static field, so later
            // decodes reuse it.
            params = 
                (DHParameterSpec)algParams.getParameterSpec(dhParameterSpecClass != null ? dhParameterSpecClass : (dhParameterSpecClass = loadClass("com.lordara.cryptox.spec.DHParameterSpec")));
            decoder = new DERDecoder(publicKeyInfo.getPublicKeyAsByteArray());
            y = decoder.decodeInteger();
            // Set even though publicKeyInfo already holds parsed bytes, so the first getEncoded
            // rebuilds the encoding from params and y.
            needsEncoding = true;
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }
    
    /**
     * The stored spec is returned under the javax type, which its own type extends.
     */
    public final javax.crypto.spec.DHParameterSpec getParams() {
        return params;
    }
    
    public final BigInteger getY() {
        return y;
    }
    
    public final String getAlgorithm() {
        return "DH";
    }
    
    public final String getFormat() {
        return "X.509";
    }
    
    /**
     * On the first call, params are encoded through the provider's DH AlgorithmParameters and y is
     * written as a DER INTEGER into the public key field; the whole PublicKeyInfo is then encoded.
     * If any step throws, the stack trace is printed and null is returned with needsEncoding still
     * true, so the next call tries again.
     */
    public final byte[] getEncoded() {
        try {
            if (!needsEncoding) {
                return publicKeyInfo.getEncoded();
            }
            AlgorithmParameters algParams;
            algParams = AlgorithmParameters.getInstance("DH", 
                                                        LordaraProvider.NAME);
            algParams.init(params);
            publicKeyInfo.setAlgName("1.2.840.10046.2.1");
            publicKeyInfo.setAlgParameter(algParams.getEncoded());
            
            DEREncoder encoder = new DEREncoder();
            encoder.encodeInteger(y);
            byte[] b = encoder.toByteArray();
            publicKeyInfo.setPublicKey(b);
            byte[] res = publicKeyInfo.getEncoded();
            needsEncoding = false;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Compares p, g and y, but not the private value length or the class, so two keys differing
     * only in l are equal.
     */
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DHPublicKey)) {
            return false;
        }
        
        DHPublicKey dhpubkey = (DHPublicKey)o;
        javax.crypto.spec.DHParameterSpec otherParams = dhpubkey.getParams();
        if (!params.getP().equals(otherParams.getP())) {
            return false; 
        }
        if (!params.getG().equals(otherParams.getG())) {
            return false; 
        }
        
        return y.equals(dhpubkey.getY());
    }
    
    /**
     * Hashes y alone, which stays consistent with equals because equal keys share y; a null y
     * hashes to 0.
     */
    public final int hashCode() {
        return y == null ? 0 : y.hashCode();
    }

    /**
     * Turns ClassNotFoundException into a NoClassDefFoundError and rethrows it unchecked, so the
     * caller needs no catch clause.
     */
    private static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type variable is erased at run time, so the throwable passes through
     * unchanged; the RuntimeException return type only lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * Shared by all instances and filled by the decoding constructor on first use.
     */
    private static Class dhParameterSpecClass;
}
