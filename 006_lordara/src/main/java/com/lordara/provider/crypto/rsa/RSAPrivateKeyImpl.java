/*
 * Holds an RSA private key made of only a modulus and a private exponent, stored in a PKCS#8
 * PrivateKeyInfo whose inner SEQUENCE has just those two integers. Like the CRT key, it parses
 * bytes in one constructor, marks itself modified in the setters, and has getEncoded either return
 * the cached PrivateKeyInfo encoding or rebuild it. Equality uses the modulus and private exponent
 * against any RSAPrivateKey.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateKeyImpl implements RSAPrivateKey {
    private BigInteger mod;
    private BigInteger privExp;

    /**
     * Cached PrivateKeyInfo; it is only up to date while modified is false.
     */
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    private boolean modified = true;

    /**
     * The setters leave modified true, so the first getEncoded builds the encoding.
     */
    public RSAPrivateKeyImpl(BigInteger modulus, BigInteger privateExponent) {
        setModulus(modulus);
        setPrivateExponent(privateExponent);
    }
    
    public RSAPrivateKeyImpl(byte[] byteArray) throws InvalidKeyException {
        try {
            pkinfo = new PrivateKeyInfo(byteArray);
            // Keys whose algorithm is not RSA are rejected here and rethrown below as
            // InvalidKeyException.
            if (!pkinfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
            // Unlike the CRT form, there is no version field: the sequence holds only the modulus
            // and then the exponent.
            int id = dec.decodeSequence();
            this.mod = dec.decodeInteger();
            this.privExp = dec.decodeInteger();
            dec.endOf(id);
            // Freshly parsed, so the cached bytes match the fields.
            modified = false;
            System.out.println(privExp.getLowestSetBit());
        }
        catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }
    
    public void setModulus(BigInteger i) { 
        modified = true;
        this.mod = i; 
    }
    
    public void setPrivateExponent(BigInteger pe) {
        modified = true; 
        this.privExp = pe; 
    }    
        
    public BigInteger getModulus() { return mod; } 
    
    public BigInteger getPrivateExponent() { return privExp; }
    
    public String getFormat() {
        return "PKCS#8";
    }
    public String getAlgorithm() {
        return "RSA";
    }

    public byte[] getEncoded() {
        try {
            // Returns the stored bytes while nothing has changed since the last parse or build.
            if (!modified) return pkinfo.getEncoded();
            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1", null));
            DEREncoder enc = new DEREncoder();
            int id = enc.encodeSequence();
            // Same order as the byte constructor reads: modulus first, then exponent.
            enc.encodeInteger(mod);
            enc.encodeInteger(privExp);
            enc.endOf(id);
            byte[] key = enc.toByteArray();
            pkinfo.setPrivateKey(key);
            byte[] ret = pkinfo.getEncoded();
            // Reached only after a full build; on an exception null is returned and the flag stays
            // true.
            modified = false;
            return ret;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
   
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RSAPrivateKey)) return false;
        RSAPrivateKey p = (RSAPrivateKey) o;
        // A CRT key with the same n and d compares equal.
        if (!mod.equals(p.getModulus())) return false;
        return privExp.equals(p.getPrivateExponent());
    }

    public int hashCode() {
        // Null components give 0 instead of throwing.
        if (mod == null || privExp == null) return 0;
        return mod.hashCode() * privExp.hashCode();
    }

    public String toString() {
        String s = "";
        s = "Modules :\n";
        s += Hex.prettyDump(mod.toByteArray(), 40, ':');
        s += "\n\nPrivateExponent :\n";
        // The private exponent is never printed.
        s += "(not shown)";
        return s;
    }
    
}
