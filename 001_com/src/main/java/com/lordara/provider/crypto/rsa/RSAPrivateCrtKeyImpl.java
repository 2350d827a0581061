/*
 * Holds an RSA private key in CRT form and converts it to and from a PKCS#8 PrivateKeyInfo. The
 * inner key is a DER SEQUENCE of version, modulus, public and private exponents, both primes, both
 * prime exponents and the CRT coefficient. A key is built either from the eight components through
 * the setters, or by decoding PKCS#8 bytes. A modified flag links the setters and getEncoded: any
 * setter marks the cached PrivateKeyInfo stale, and getEncoded rebuilds it only then.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.pkcs.pkcs8.PrivateKeyInfo;
import com.lordara.cryptox.util.Hex;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {

    private int version;
    private BigInteger modulus, publicExponent, privateExponent,
            primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;

    /**
     * This PKCS#8 wrapper is reused between encodings. After decoding, it holds the parsed input,
     * so getEncoded can return it without re-encoding as long as no setter has run.
     */
    private PrivateKeyInfo pkinfo = new PrivateKeyInfo();

    /**
     * This flag is true whenever the components may differ from pkinfo's contents. It starts true
     * so that a key built from components is encoded on first use.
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

        // The constructor goes through the setters, so modified ends up true, and it fixes the
        // version at 0.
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

    /**
     * Any failure, such as a non-RSA algorithm identifier, malformed DER or missing fields, is
     * rewrapped as InvalidKeyException with the original exception's text. RSAKeyFactory relies on
     * this exception to fall back to a non-CRT key.
     */
    public RSAPrivateCrtKeyImpl(byte[] byteArray) throws InvalidKeyException {
        try {
            pkinfo = new PrivateKeyInfo(byteArray);

            if (!pkinfo.getAlgorithm().equals("1.2.840.113549.1.1.1"))
                throw new InvalidKeyException("this algorithm is not RSA");

            // The fields are read in the same fixed order that getEncoded writes them, and id
            // links endOf to the SEQUENCE opened here.
            DERDecoder dec = new DERDecoder(pkinfo.getPrivateKey());
            int id = dec.decodeSequence();

            version = dec.decodeIntegerAsInt();
            modulus = dec.decodeInteger();
            publicExponent = dec.decodeInteger();
            privateExponent = dec.decodeInteger();
            primeP = dec.decodeInteger();
            primeQ = dec.decodeInteger();
            primeExponentP = dec.decodeInteger();
            primeExponentQ = dec.decodeInteger();
            crtCoefficient = dec.decodeInteger();

            dec.endOf(id);
            // The flag is cleared only after every field has been decoded, so the kept pkinfo can
            // be returned as the encoding of this key.
            modified = false;
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }


    public void setVersion(int version) {
        modified = true;
        this.version = version;
    }

    public void setModulus(BigInteger modulus) {
        modified = true;
        this.modulus = modulus;
    }

    public void setPublicExponent(BigInteger publicExponent) {
        modified = true;
        this.publicExponent = publicExponent;
    }

    public void setPrivateExponent(BigInteger privateExponent) {
        modified = true;
        this.privateExponent = privateExponent;
    }

    public void setPrimeP(BigInteger primeP) {
        modified = true;
        this.primeP = primeP;
    }

    public void setPrimeQ(BigInteger primeQ) {
        modified = true;
        this.primeQ = primeQ;
    }

    public void setPrimeExponentP(BigInteger primeExponentP) {
        modified = true;
        this.primeExponentP = primeExponentP;
    }

    public void setPrimeExponentQ(BigInteger primeExponentQ) {
        modified = true;
        this.primeExponentQ = primeExponentQ;
    }

    public void setCrtCoefficient(BigInteger crtCoefficient) {
        modified = true;
        this.crtCoefficient = crtCoefficient;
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


    /**
     * When the key is stale, the algorithm identifier is set with null parameters and the nine
     * values are encoded in the order the byte constructor reads them. The result replaces
     * pkinfo's private key before the wrapper is encoded. On an exception, the stack trace is
     * printed and null is returned, and modified stays true.
     */
    public byte[] getEncoded() {
        try {
            if (!modified)
                return pkinfo.getEncoded();

            pkinfo.setPrivateKeyAlgorithm(new AlgorithmID("1.2.840.113549.1.1.1", null));

            DEREncoder enc = new DEREncoder();
            int id = enc.encodeSequence();
            enc.encodeInteger(version);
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
            modified = false;
            return ret;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Only the modulus and private exponent are compared, so this key equals any RSAPrivateKey,
     * CRT or not, that has the same two values.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        RSAPrivateKey other;

        if (!(o instanceof RSAPrivateKey))
            return false;

        other = (RSAPrivateKey) o;

        if (!modulus.equals(other.getModulus()))
            return false;

        return privateExponent.equals(other.getPrivateExponent());
    }

    /**
     * This uses the same two values as equals, so equal keys hash alike; it returns 0 when either
     * value is unset.
     */
    public int hashCode() {

        if (modulus == null || privateExponent == null)
            return 0;
        else
            return modulus.hashCode() * privateExponent.hashCode();
    }

    /**
     * Only the modulus and public exponent are dumped in hex; each private component is printed as
     * a placeholder.
     */
    public String toString() {
        String s = "";

        s = "Modules :\n";
        s += Hex.prettyDump(modulus.toByteArray(), 40, ':');
        s += "\n\nPublicExponent :\n";
        s += Hex.prettyDump(publicExponent.toByteArray(), 40, ':');
        s += "\n\nPrivateExponent :\n";
        s += "<hidden>";
        s += "\n\nPrime P:\n";
        s += "<hidden>";
        s += "\n\nPrime Q:\n";
        s += "<hidden>";
        s += "\n\nPrime P exponent:\n";
        s += "<hidden>";
        s += "\n\nPrime Q exponent:\n";
        s += "<hidden>";
        s += "\n\nChReminder coeff:\n";
        s += "<hidden>";

        return s;

    }

}
