/*
 * Holds an RSA public key (modulus and exponent) and converts it to and from an X.509-format
 * PublicKeyInfo. The byte constructor checks the RSA algorithm and decodes a SEQUENCE of the two
 * integers. getEncoded rebuilds that inner sequence and the algorithm fields whenever modified is
 * set, and otherwise returns the cached PublicKeyInfo encoding. Both constructors leave modified
 * true, so the first getEncoded always re-encodes. toString(StringBuffer, int) writes an indented
 * description that the plain toString wraps.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.cryptox.util.StringUtil;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

public class RSAPublicKeyImpl implements Zeroizable, RSAPublicKey {
    private BigInteger mod;
    private BigInteger pubExp;

    /**
     * Holds the algorithm and key bytes; it is refreshed by getEncoded whenever modified is true.
     */
    private PublicKeyInfo kinfo;
    /**
     * Starts false, but each constructor sets it to true before returning.
     */
    private boolean modified = false;

    public RSAPublicKeyImpl(BigInteger modulus, BigInteger publicExponent) {
        kinfo = new PublicKeyInfo();
        setModulus(modulus);
        setPublicExponent(publicExponent);
    }
    
    public RSAPublicKeyImpl(byte[] byteArray) throws InvalidKeyException {
        try {
            kinfo = new PublicKeyInfo(byteArray);
            // Any algorithm other than RSA is rejected and rethrown below as InvalidKeyException.
            if (!kinfo.getAlg().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
            DERDecoder dec = new DERDecoder(kinfo.getPublicKeyAsByteArray());
            int id = dec.decodeSequence();
            this.mod = dec.decodeInteger();
            this.pubExp = dec.decodeInteger();
            dec.endOf(id);
            
            // Marked modified, so getEncoded re-encodes from the decoded values instead of
            // returning the parsed bytes.
            modified = true;
        }
        catch (Exception ex) {
            throw new InvalidKeyException(ex.toString());
        }
    }
    
    public void setModulus(BigInteger i) { 
        modified = true;
        this.mod = i; 
    }

    public void setPublicExponent(BigInteger pe) { 
        modified = true;
        this.pubExp = pe; 
    }    
    public BigInteger getModulus() { return mod; } 
    
    public BigInteger getPublicExponent() { return pubExp; }
    
    
    public String getFormat() {
        return "X.509";
    }
    
    public String getAlgorithm() {
        return "RSA";
    }

    public byte[] getEncoded() {
        try {
            if (!modified) return kinfo.getEncoded();
            // Sets the RSA algorithm name with null parameters before the key bits are rebuilt.
            kinfo.setAlgName("1.2.840.113549.1.1.1");
            kinfo.setAlgParameter(null);
            DEREncoder enc = new DEREncoder();
            int id = enc.encodeSequence();
            // Modulus first, then exponent, the same order the byte constructor reads.
            enc.encodeInteger(mod);
            enc.encodeInteger(pubExp);
            enc.endOf(id);
            byte[] key = enc.toByteArray();
            kinfo.setPublicKey(key);
            byte[] ret = kinfo.getEncoded();
            // Cleared only after a successful build; on an exception null is returned and the flag
            // stays true.
            modified = false;
            return ret;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RSAPublicKey)) return false;
        RSAPublicKey p = (RSAPublicKey) o;
        // Equal to any RSAPublicKey with the same modulus and exponent.
        if (!mod.equals(p.getModulus())) return false;
        return pubExp.equals(p.getPublicExponent());
    }

    public int hashCode() {
        // Null components give 0 instead of throwing.
        if (mod == null || pubExp == null) return 0;
        return mod.hashCode() * pubExp.hashCode();
    }

    public void toString(StringBuffer buf, int n) {
        // n is the indent depth; the modulus dump is nested two levels deeper.
        StringUtil.indent(buf, n);
        buf.append("Public Key Algorithm : rsaEncryption\n");
        StringUtil.indent(buf, n);
        // Reports the modulus size in bits, e.g. "(2048 bit)".
        buf.append("RSA Public Key: ("); buf.append(mod.bitLength()); buf.append(" bit)\n");
        StringUtil.indent(buf, n + 1);
        buf.append("Modulus ("); buf.append(mod.bitLength()); buf.append(" bit)\n");
        buf.append(Hex.prettyDump(mod.toByteArray(), 48, ':', n + 2));
        buf.append('\n');
        StringUtil.indent(buf, n + 1);
        // The exponent is printed in decimal from intValue and then in hex, e.g. 65537 gives
        // "65537(0x10001)".
        buf.append("Exponent: "); buf.append(pubExp.intValue());
        buf.append("(0x"); buf.append(pubExp.toString(16)); buf.append(")\n");
        
    }
    
    public String toString() {
        // Builds the text with indent level 0.
        StringBuffer buf = new StringBuffer(80);
        toString(buf, 0);
        return new String(buf);
    }

    public void zeroize() {
        // Zero values with modified true mean the next getEncoded encodes zeros instead of
        // returning the old cached bytes.
        mod = BigInteger.ZERO;
        pubExp = BigInteger.ZERO;
        modified = true;
    }
    
}
