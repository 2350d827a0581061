/*
 * Holds an RSA public key as a modulus and an exponent, built either from the two numbers or from
 * DER bytes. encode and decode convert between those numbers and the inner RSAPublicKey SEQUENCE.
 * crypt applies the raw public operation, with no padding, to a number.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Exception;
import com.lordara.license.crypto.asn1.ASN1Info;
import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.INTEGER;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.math.BigInteger;

/**
 * RSA 공개키를 표현하는 클래스입니다. 공개키 정보는 X.509 SubjectPublicKeyInfo 형식이며,
 * 그 안의 키는 다음과 같이 표현됩니다 (RFC 3447).
 *
 * <pre>
 * RSAPublicKey ::= SEQUENCE {
 *   modulus           INTEGER,
 *   publicExponent    INTEGER
 * }
 * </pre>
 *
 * @see RSAPrivateKey
 */
public class RSAPublicKey extends X509PublicKeyInfo implements Key
{
    private BigInteger modulus;
    private BigInteger e;

    public RSAPublicKey(BigInteger modulus, BigInteger e)
    {
        this.modulus = modulus;
        this.e = e;
        // A clone of the shared rsaEncryption identifier is stored rather than the constant
        // itself, after both numbers are assigned and before createPublicKeyInfo runs.
        publicKeyAlgorithm = (AlgorithmID) AlgorithmID.rsaEncryption.clone();
        createPublicKeyInfo();
    }

    /**
     * DER 로 부호화된 SubjectPublicKeyInfo 로부터 공개키를 생성합니다.
     */
    public RSAPublicKey(byte[] subjectPublicKeyInfo) throws CryptoException
    {
        super(subjectPublicKeyInfo);
    }

    /**
     * Computes data^e mod modulus: with modulus 33 and e 3, data 4 gives 64 mod 33 = 31.
     */
    public BigInteger crypt(BigInteger data)
    {
        return data.modPow(e, modulus);
    }

    protected void decode(byte[] encoded) throws CryptoException
    {
        try
        {
            // Component 0 is read as the modulus and component 1 as the exponent, the same order
            // encode writes. Any failure, including a failed cast or too few components, becomes a
            // CryptoException.
            ASN1Info asn1RSAPubKey = new ASN1Info(encoded);
            modulus = (BigInteger) asn1RSAPubKey.getComponentAt(0).getValue();
            e = (BigInteger) asn1RSAPubKey.getComponentAt(1).getValue();
        } catch (Exception ex)
        {
            throw new CryptoException("RSA 공개키가 아닙니다: " + ex.toString());
        }
    }

    protected byte[] encode()
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(new INTEGER(modulus));
        seq.addComponent(new INTEGER(e));
        // An ASN.1 failure here is rethrown unchecked, so encode declares no exception.
        try
        {
            return new ASN1Info(seq).toByteArray();
        } catch (ASN1Exception ex)
        {
            throw new RuntimeException(ex.toString());
        }
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public BigInteger getModulus()
    {
        return modulus;
    }
}
