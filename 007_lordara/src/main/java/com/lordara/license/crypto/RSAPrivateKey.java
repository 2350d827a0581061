/*
 * Holds an RSA private key and performs the private-key exponentiation, using the Chinese
 * Remainder Theorem when the primes are known. Keys come either from component values through the
 * constructors or from encoded bytes through parse, which decodes the nine SEQUENCE integers and
 * rebuilds the ASN.1 form with toAsn1. Both paths order the primes so that p is not smaller than
 * q, and they recompute the CRT exponents and coefficient when a swap happens. toAsn1 then records
 * the rsaEncryption algorithm and calls the inherited createPrivateKeyInfo.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1;
import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.Attribute;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * RSA 비밀키를 표현하는 클래스입니다.
 *
 * <pre>
 * &lt;b&gt;관련 규격&lt;/b&gt;
 *
 * [1] RFC 3447, PKCS #1: RSA Cryptography Specifications Version 2.1
 * http://www.ietf.org/rfc/rfc3447.txt
 *
 *
 * [2] PKCS #8 : Private-Key Information Syntax Standard
 * http://www.rsa.com/rsalabs/pubs/PKCS/html/pkcs-8.html
 * </pre>
 *
 * <pre>
 * &lt;b&gt;주의&lt;/b&gt;
 *
 * 비밀키의 형식은 PKCS #8 형식을 사용합니다. RSA 비밀키는 다음과 같이 표현됩니다:
 *
 * RSAPrivateKey ::= SEQUENCE {
 *   version          INTEGER,
 *   modulus          INTEGER,
 *   publicExponent   INTEGER,
 *   privateExponent  INTEGER,
 *   prime1           INTEGER,
 *   prime2           INTEGER,
 *   exponent1        INTEGER,
 *   exponent2        INTEGER,
 *   coefficient      INTEGER,
 *   otherPrimeInfos  OtherPrimeInfos OPTIONAL
 * }
 *
 * RSA 멀티-프라임 형식은 지원하지 않습니다.
 * </pre>
 *
 * @see com.lordara.license.crypto.asn1.ASN1
 */
public class RSAPrivateKey extends PKCS8PrivateKeyInfo implements Key
{
    private static final BigInteger ZERO = BigInteger.valueOf(0);
    private static final BigInteger ONE = BigInteger.valueOf(1);

    /**
     * Encoded form of the component SEQUENCE, rebuilt by toAsn1 and returned by encode; being
     * transient, it is left out of Java serialization.
     */
    private transient ASN1Info asn1RSAPrivKey;

    // 키 값
    private int version;
    private BigInteger modulus;
    /**
     * As crypt and the swap code use them: d is the private exponent, pe the public exponent, ep
     * and eq the exponents taken mod p - 1 and q - 1, and u the inverse of q modulo p.
     */
    private BigInteger d;
    private BigInteger p;
    private BigInteger q;
    private BigInteger u;
    private BigInteger pe;
    private BigInteger ep;
    private BigInteger eq;

    /**
     * Leaves every field unset; parse fills them through decode.
     */
    protected RSAPrivateKey()
    {
    }

    /**
     * BER 형식의 데이터로부터 비밀키를 생성합니다.
     *
     * @param data
     *            BER 형식으로 인코딩된 비밀키
     */
    public RSAPrivateKey(byte[] data) throws CryptoException
    {
        super(data);
    }

    /**
     * BER 형식의 데이터로부터 비밀키를 생성합니다.
     *
     * @param is
     *            BER 형식으로 인코딩된 비밀키의 입력
     */
    public RSAPrivateKey(InputStream is) throws IOException, CryptoException
    {
        super(is);
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger d)
    {
        // Builds a key without CRT data: the public exponent, primes, CRT exponents and
        // coefficient are all zero. Since p equals q, no swap happens, and crypt falls back to
        // plain modPow with d.
        this(modulus, ZERO, d, ZERO, ZERO, ZERO, ZERO, ZERO);
    }

    public RSAPrivateKey(BigInteger modulus, BigInteger pe, BigInteger d,
            BigInteger p, BigInteger q, BigInteger ep, BigInteger eq,
            BigInteger u)
    {
        this.modulus = modulus;
        this.pe = pe;
        this.d = d;
        this.p = p;
        this.q = q;
        // Once p and q are swapped, the caller's CRT values would belong to the wrong primes, so
        // they are derived again from d. For example p = 3, q = 11, d = 7 becomes p = 11, q = 3,
        // ep = 7 mod 10 = 7, eq = 7 mod 2 = 1, u = 3^-1 mod 11 = 4.
        if (this.p.compareTo(this.q) < 0)
        {
            // p > q 가 되도록 교환하고 CRT 값을 다시 계산합니다.
            BigInteger temp = this.p;
            this.p = this.q;
            this.q = temp;
            this.ep = this.d.mod(this.p.subtract(ONE));
            this.eq = this.d.mod(this.q.subtract(ONE));
            this.u = this.q.modInverse(this.p);
        } else
        {
            this.ep = ep;
            this.eq = eq;
            this.u = u;
        }
        // version is still 0 here, because no constructor assigns it.
        toAsn1();
    }

    public RSAPrivateKey(ASN1 asn1) throws CryptoException
    {
        super(asn1);
    }

    /**
     * Returns data^d mod modulus. A zero p, as from the two-argument constructor, selects direct
     * exponentiation; otherwise the result is assembled from two exponentiations modulo the
     * primes.
     */
    public BigInteger crypt(BigInteger data)
    {
        if (p.bitCount() == 0)
        {
            return data.modPow(d, modulus);
        } else
        {
            // CRT (Garner): u = q^-1 mod p
            BigInteger q1 = data.mod(p).modPow(ep, p);
            BigInteger q2 = data.mod(q).modPow(eq, q);
            BigInteger t = q1.subtract(q2);
            // q1 is below p, q2 is below q and q is not above p, so one addition of p is enough to
            // make t non-negative.
            if (t.signum() < 0)
            {
                t = t.add(p);
            }
            t = t.multiply(u).mod(p);
            return q2.add(t.multiply(q));
        }
    }

    /**
     * Reads the components in a fixed order: version, modulus, public exponent, private exponent,
     * p, q, the two CRT exponents and the coefficient. A cast failure or any other exception is
     * rewrapped as a CryptoException.
     */
    protected void decode(byte[] data) throws CryptoException
    {
        try
        {
            asn1RSAPrivKey = new ASN1Info(data);
            version = ((BigInteger) asn1RSAPrivKey.getComponentAt(0)
                    .getValue()).intValue();
            modulus = (BigInteger) asn1RSAPrivKey.getComponentAt(1).getValue();
            pe = (BigInteger) asn1RSAPrivKey.getComponentAt(2).getValue();
            d = (BigInteger) asn1RSAPrivKey.getComponentAt(3).getValue();

            p = (BigInteger) asn1RSAPrivKey.getComponentAt(4).getValue();
            q = (BigInteger) asn1RSAPrivKey.getComponentAt(5).getValue();
            ep = (BigInteger) asn1RSAPrivKey.getComponentAt(6).getValue();
            eq = (BigInteger) asn1RSAPrivKey.getComponentAt(7).getValue();
            u = (BigInteger) asn1RSAPrivKey.getComponentAt(8).getValue();

            if (p.compareTo(q) < 0)
            {
                // p > q 가 되도록 교환하고 CRT 값을 다시 계산합니다.
                BigInteger temp = p;
                p = q;
                q = temp;
                ep = d.mod(p.subtract(ONE));
                eq = d.mod(q.subtract(ONE));
                u = q.modInverse(p);
            }
        } catch (Exception e)
        {
            throw new CryptoException("RSA 비밀키가 아닙니다: " + e.toString());
        }
    }

    protected byte[] encode()
    {
        // Returns the stored SEQUENCE encoding, which matches the current fields only after toAsn1
        // has run.
        return asn1RSAPrivKey.toByteArray();
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public BigInteger getCrtCoefficient()
    {
        return u;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public BigInteger getPrimeExponentP()
    {
        return ep;
    }

    public BigInteger getPrimeExponentQ()
    {
        return eq;
    }

    public BigInteger getPrimeP()
    {
        return p;
    }

    public BigInteger getPrimeQ()
    {
        return q;
    }

    public BigInteger getPrivateExponent()
    {
        return d;
    }

    public BigInteger getPublicExponent()
    {
        return pe;
    }

    public RSAPublicKey getPublicKey()
    {
        // Derives the public half from modulus and pe; for a key built from modulus and d alone,
        // pe is zero.
        return new RSAPublicKey(modulus, pe);
    }

    public int hashCode()
    {
        // XORs the hash codes of the key components.
        return modulus.hashCode() ^
                pe.hashCode() ^
                d.hashCode() ^
                p.hashCode() ^
                q.hashCode() ^
                ep.hashCode() ^
                ep.hashCode() ^
                u.hashCode();
    }

    public static RSAPrivateKey parse(byte[] data) throws CryptoException
    {
        RSAPrivateKey privKey = new RSAPrivateKey();
        // toAsn1 runs after decode, so the stored encoding reflects the primes after any swap.
        privKey.decode(data);
        privKey.toAsn1();
        return privKey;
    }

    /**
     * Rebuilds the SEQUENCE from the current fields and stores a clone of the rsaEncryption
     * identifier in the inherited privateKeyAlgorithm, then calls createPrivateKeyInfo. An ASN.1
     * encoding error becomes an unchecked RuntimeException.
     */
    private void toAsn1()
    {
        try
        {
            SEQUENCE seq = new SEQUENCE();
            seq.addComponent(new INTEGER(version));
            seq.addComponent(new INTEGER(modulus));
            seq.addComponent(new INTEGER(pe));
            seq.addComponent(new INTEGER(d));
            seq.addComponent(new INTEGER(p));
            seq.addComponent(new INTEGER(q));
            seq.addComponent(new INTEGER(ep));
            seq.addComponent(new INTEGER(eq));
            seq.addComponent(new INTEGER(u));
            asn1RSAPrivKey = new ASN1Info(seq);
            privateKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption
                    .clone();
        } catch (ASN1Exception ex)
        {
            throw new RuntimeException(ex.toString());
        }
        createPrivateKeyInfo();
    }

    public String toString()
    {
        // Prints each component in hexadecimal, followed by any attributes returned by
        // getAttributes.
        StringBuffer sb = new StringBuffer();
        sb.append("모듈러스(modulus) [N]: " + modulus.toString(16) + "\n");
        sb.append("공개 지수(public exponent) [E]: " + pe.toString(16) + "\n");
        sb.append("비밀 지수(private exponent) [D]: " + d.toString(16) + "\n");
        sb.append("1차 소수(primeP) [P]: " + p.toString(16) + "\n");
        sb.append("2차 소수(primeQ) [Q]: " + q.toString(16) + "\n");
        sb.append("1차 소수 지수(primeExponentP) [EP]: " + ep.toString(16) + "\n");
        sb.append("2차 소수 지수(primeExponentQ) [EQ]: " + eq.toString(16) + "\n");
        sb.append("CRT 계수(crt coefficient) [U]: " + u.toString(16) + "\n");

        if (getAttributes() != null)
        {
            sb.append("Attributes ===>\n");

            Attribute[] attrs = getAttributes();
            for (int i = 0; i < attrs.length; i++)
            {
                sb.append("\t" + attrs[i] + "\n");
            }
        }

        return sb.toString();
    }
}
