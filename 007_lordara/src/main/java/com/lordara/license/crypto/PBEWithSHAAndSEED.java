/*
 * Derives a SEED key and IV from a password, salt and iteration count once, in the constructor,
 * and keeps them for decrypt. decrypt runs SEED-CBC with padding removal over a whole cipher text
 * in one call. Each decrypt call builds a fresh Bouncy Castle cipher, so calls are independent and
 * the object can be reused.
 */
package com.lordara.license.crypto;

import com.lordara.license.crypto.asn1.ASN1Util;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * pbeWithSHAAndSEED-CBC (1.2.410.200004.1.15) 복호화.
 * <pre>
 * DK  = SHA1 을 반복 횟수만큼 적용한 PBKDF1(패스워드 || salt)   (20 바이트)
 * 키  = DK[0..16]
 * IV  = SHA1(DK[16..20]) 의 앞 16 바이트
 * </pre>
 * 위 키와 IV 로 SEED-CBC, PKCS #5 패딩을 사용합니다. SEED 블럭 연산은 Bouncy Castle 이 수행합니다.
 */
public class PBEWithSHAAndSEED
{
    private byte[] key = new byte[16];
    private byte[] iv = new byte[16];

    public PBEWithSHAAndSEED(char[] password, byte[] salt, int iterationCount)
    {
        MessageDigest md;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex)
        {
            throw new RuntimeException("SHA-1 을 사용할 수 없습니다.");
        }
        // Each char keeps only its low 8 bits, so characters above 0xFF lose their high byte.
        byte[] pw = new byte[password.length];
        for (int i = 0; i < pw.length; i++)
        {
            pw[i] = (byte) password[i];
        }
        md.update(pw);
        md.update(salt);
        byte[] dk = md.digest();
        // The first digest already counts as one iteration. An iterationCount of 3 applies SHA-1
        // three times in total, and any count of 1 or less applies it once.
        for (int i = 1; i < iterationCount; i++)
        {
            dk = md.digest(dk);
        }
        System.arraycopy(dk, 0, key, 0, 16);
        // digest() reset the MessageDigest, so this hashes only the last 4 of dk's 20 bytes, and
        // the first 16 bytes of that hash become the IV.
        md.update(dk, 16, dk.length - 16);
        System.arraycopy(md.digest(), 0, iv, 0, 16);
        // The derived block and the byte copy of the password are handed to ASN1Util.fillZeros
        // only after key and IV have been taken from them.
        ASN1Util.fillZeros(dk);
        ASN1Util.fillZeros(pw);
    }

    public byte[] decrypt(byte[] encrypted) throws CryptoException
    {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(
                CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize leaves room for the whole input, and the plain text is then trimmed to the
        // count actually written, which excludes the removed padding.
        byte[] out = new byte[cipher.getOutputSize(encrypted.length)];
        try
        {
            int len = cipher.processBytes(encrypted, 0, encrypted.length, out, 0);
            len += cipher.doFinal(out, len);
            byte[] plain = new byte[len];
            System.arraycopy(out, 0, plain, 0, len);
            return plain;
        } catch (InvalidCipherTextException ex)
        {
            // A failed padding check after decryption is reported as a wrong password or damaged
            // cipher text.
            throw new CryptoException("패스워드가 틀렸거나 암호문이 올바르지 않습니다: " + ex.getMessage());
        } catch (DataLengthException ex)
        {
            throw new CryptoException("SEED 복호화 오류: " + ex.toString());
        }
    }
}
