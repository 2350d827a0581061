/*
 * Holds an RSA private key with all CRT components and converts it to and from a PKCS#8
 * PrivateKeyInfo. The byte constructor checks the algorithm and decodes a SEQUENCE of a version
 * and eight integers. Setters set the modified flag, so getEncoded rebuilds the inner encoding.
 * Otherwise getEncoded returns the cached PrivateKeyInfo encoding. equals and hashCode use only
 * the modulus and private exponent, and toString prints only the modulus and public exponent.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.Zeroizable;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateCrtKeyImpl implements Zeroizable, RSAPrivateCrtKey {
    /**
     * Written as the first integer of the encoding; zeroize does not change it.
     */
    private int version;
    private BigInteger modulus;
    private BigInteger publicExponent;
    private BigInteger privateExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * Caches the last parsed or built PrivateKeyInfo, so an unchanged key re-encodes without
     * rebuilding.
     */
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();
    /**
     * True when the components may differ from what pkinfo holds, which makes getEncoded rebuild.
     */
    private boolean modified = true;


    public RSAPrivateCrtKeyImpl(BigInteger modulus,
            BigInteger publicExponent,
            BigInteger privateExponent,
            BigInteger primeP,
            BigInteger primeQ,
            BigInteger primeExponentP,
            BigInteger primeExponentQ,
            BigInteger crtCoefficient) {
        // Going through the setters leaves modified true, so the first getEncoded builds the
        // encoding.
        setVersion(0);
        setModulus(modulus);
        setPublicExponent(publicExponent);
        setPrivateExponent(privateExponent);
        setPrimeP(primeP);
        setPrimeQ(primeQ);
        setPrimeExponentP(primeExponentP);
        setPrimeExponentQ(primeExponentQ);
        setCrtCoefficient(crtCoefficient);
	}
    
    public RSAPrivateCrtKeyImpl(byte[] byteArray) throws InvalidKeyException {
        try {
            pkinfo = new PrivateKeyInfo(byteArray);
            // Any algorithm identifier other than this RSA one is rejected before the key body is
            // decoded.
            if (!pkinfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");
            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
            // The id from decodeSequence is passed back to endOf to close the same sequence.
            int id = dec.decodeSequence();
            
            // The decode order must match the order getEncoded writes, or parsed fields would be
            // swapped.
            this.version = dec.decodeIntegerAsInt();
            this.modulus = dec.decodeInteger();
            this.publicExponent = dec.decodeInteger();
            this.privateExponent = dec.decodeInteger();
            this.primeP = dec.decodeInteger();
            this.primeQ = dec.decodeInteger();
            this.primeExponentP = dec.decodeInteger();
            this.primeExponentQ = dec.decodeInteger();
            this.crtCoefficient = dec.decodeInteger();
            
            dec.endOf(id);
            // The components came straight from pkinfo, so getEncoded can return its encoding
            // unchanged.
            modified = false;
        }
        catch (Exception e) {
            // Every failure, including the algorithm check above, is rethrown as
            // InvalidKeyException carrying the cause's text.
            throw new InvalidKeyException(e.toString());
        }
    }
    
    public void setVersion(int v) {
        modified = true;
        this.version = v;
    }
    public void setModulus(BigInteger i) {
        modified = true;
        modulus = i;
    }
    public void setPublicExponent(BigInteger p) {
        modified = true;
        publicExponent = p;
    }
    public void setPrivateExponent(BigInteger p) {
        modified = true;
        privateExponent = p;
    }
    public void setPrimeP(BigInteger p1) {
        modified = true;
        primeP = p1;
    }
    public void setPrimeQ(BigInteger p2) {
        modified = true;
        primeQ = p2;
    }
    public void setPrimeExponentP(BigInteger e1) {
        modified = true;
        primeExponentP = e1;
    }
    public void setPrimeExponentQ(BigInteger e2) {
        modified = true;
        primeExponentQ = e2;
    }
    public void setCrtCoefficient(BigInteger c) {
        modified = true;
        crtCoefficient = c;
    }
    public BigInteger getModulus() {
        return modulus;
    }
    public BigInteger getPublicExponent() {
        return publicExponent;
    }
    public BigInteger getPrivateExponent() {
        return privateExponent;
    }
    public BigInteger getPrimeP() {
        return primeP;
    }
    public BigInteger getPrimeQ() {
        return primeQ;
    }
    public BigInteger getPrimeExponentP() {
        return primeExponentP;
    }
    public BigInteger getPrimeExponentQ() {
        return primeExponentQ;
    }
    public BigInteger getCrtCoefficient() {
        return crtCoefficient;
    }

    
    public String getFormat() {
        return "PKCS#8";
    }
    public String getAlgorithm() {
        return "RSA";
    }

    public byte[] getEncoded() {
        try {
            // Cache path: returns the stored encoding unchanged when nothing has been set since
            // the last parse or build.
            if (!modified) return pkinfo.getEncoded();
            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1", null));
            DEREncoder enc = new DEREncoder();
            int id = enc.encodeSequence();
            // Writes in the same order the byte constructor reads; change both together.
            enc.encodeInteger(this.version);
            enc.encodeInteger(modulus);
            enc.encodeInteger(publicExponent);
            enc.encodeInteger(privateExponent);
            enc.encodeInteger(primeP);
            enc.encodeInteger(primeQ);
            enc.encodeInteger(primeExponentP);
            enc.encodeInteger(primeExponentQ);
            enc.encodeInteger(crtCoefficient);
            enc.endOf(id);
            byte[] key = enc.toByteArray();
            pkinfo.setPrivateKey(key);

            byte[] ret = pkinfo.getEncoded();
            // The flag clears only after a full build; on an exception the method returns null and
            // modified stays true.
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
        // Only n and d are compared, so any RSAPrivateKey with the same two values is equal, CRT
        // or not.
        if (!modulus.equals(p.getModulus())) return false;
        return privateExponent.equals(p.getPrivateExponent());
    }

    public int hashCode() {
        // A null modulus or exponent gives 0 instead of a NullPointerException.
        if (modulus == null || privateExponent == null) return 0;
        return modulus.hashCode() * privateExponent.hashCode();
    }

    public String toString() {
        // The private components are printed as "(not shown)"; only the modulus and public
        // exponent are dumped in hex.
        String s = "";
        s = "Modules :\n";
        s += Hex.prettyDump(modulus.toByteArray(), 40, ':');
        s += "\n\nPublicExponent :\n";
        s += Hex.prettyDump(publicExponent.toByteArray(), 40, ':');
        s += "\n\nPrivateExponent :\n";
        s += "(not shown)";
        s += "\n\nPrime P:\n";
        s += "(not shown)";
        s += "\n\nPrime Q:\n";
        s += "(not shown)";
        s += "\n\nPrime P exponent:\n";
        s += "(not shown)";
        s += "\n\nPrime Q exponent:\n";
        s += "(not shown)";
        s += "\n\nChReminder coeff:\n";
        s += "(not shown)";
        return s;
    }

    public void zeroize() {
        // Components become zero rather than null, so equals, hashCode and toString keep working
        // after zeroize.
        modulus = BigInteger.ZERO;
        publicExponent = BigInteger.ZERO;
        privateExponent = BigInteger.ZERO;
        primeP = BigInteger.ZERO;
        primeQ = BigInteger.ZERO;
        primeExponentP = BigInteger.ZERO;
        primeExponentQ = BigInteger.ZERO;
        crtCoefficient = BigInteger.ZERO;
        // Drops the cached encoding; with modified true, a later getEncoded encodes the zeroed
        // values.
        pkinfo = new PrivateKeyInfo();
        modified = true;
    }
    
}
