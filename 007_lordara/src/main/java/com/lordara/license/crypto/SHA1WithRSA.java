/*
 * Signs or verifies with SHA-1 and RSA. One of the two engineInit methods creates the RSA cipher
 * and clears the hash, and engineUpdate then feeds the data. engineSign or engineVerify hashes
 * that data, wraps the hash in a DER DigestInfo and runs it through the cipher. Signing encrypts
 * with the private key; verifying decrypts the signature with the public key and compares the
 * result with the expected DigestInfo. An init call must come before sign or verify, because the
 * cipher exists only after it.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.AlgorithmID;
import com.lordara.license.crypto.asn1.DERCoder;
import com.lordara.license.crypto.asn1.OctetString;
import com.lordara.license.crypto.asn1.SEQUENCE;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA1withRSA 서명 (RFC 3447 RSASSA-PKCS1-v1_5).
 * 서명값은 DigestInfo ::= SEQUENCE { digestAlgorithm AlgorithmIdentifier, digest OCTET STRING } 를
 * PKCS #1 블럭 타입 1 로 패딩하여 RSA 비밀키로 암호화한 값입니다.
 */
public class SHA1WithRSA
{
    private MessageDigest sha1;
    private RSACipher rsa;

    public SHA1WithRSA()
    {
        try
        {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException("SHA-1 을 사용할 수 없습니다.");
        }
    }

    public void engineInitSign(RSAPrivateKey privateKey) throws CryptoException
    {
        init(RSACipher.ENCRYPT_MODE, privateKey);
    }

    public void engineInitVerify(RSAPublicKey publicKey) throws CryptoException
    {
        init(RSACipher.DECRYPT_MODE, publicKey);
    }

    private void init(int mode, Key key) throws CryptoException
    {
        // A new RSACipher on each init lets one object switch between signing and verifying, and
        // resetting the hash drops any data fed before init.
        rsa = new RSACipher();
        rsa.engineInit(mode, key, null);
        sha1.reset();
    }

    public void engineUpdate(byte[] data, int offset, int len)
    {
        sha1.update(data, offset, len);
    }

    public byte[] engineSign() throws CryptoException
    {
        byte[] digestInfo = digestInfo();
        return rsa.engineDoFinal(digestInfo, 0, digestInfo.length);
    }

    /**
     * 서명값을 공개키로 복호화한 DigestInfo 가 계산한 값과 같으면 true 를 반환합니다.
     * 패딩이 올바르지 않은 서명값도 false 입니다.
     */
    public boolean engineVerify(byte[] signature)
    {
        // The expected value is computed first, so the hash is consumed even when the signature
        // fails to decrypt.
        byte[] expected = digestInfo();
        byte[] recovered;
        try
        {
            recovered = rsa.engineDoFinal(signature, 0, signature.length);
        } catch (CryptoException ex)
        {
            return false;
        }
        // Only a byte-for-byte match of the recovered DigestInfo with the expected one, lengths
        // included, counts as valid.
        return recovered != null && MessageDigest.isEqual(expected, recovered);
    }

    private byte[] digestInfo()
    {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(AlgorithmID.sha1.toASN1());
        // digest() also resets the hash, so a second sign or verify with no new updates covers
        // empty data.
        seq.addComponent(new OctetString(sha1.digest()));
        return new DERCoder().encode(seq);
    }
}
