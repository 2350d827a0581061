package com.lordara.provider.crypto.pkcs12;

import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

/**
 * PKCS12에서 사용되는 KDF
 */
public class PBKDFForPKCS12 extends PBKDF {

    /**
     * 키
     */
    public final static byte KEY_MATERIAL = 0x01;

    /**
     * 초기화벡터
     */
    public final static byte INITIAL_VECTOR = 0x02;

    /**
     * Mac 키
     */
    public final static byte MAC_KEY_MATERIAL = 0x03;

    /**
     * Fills dest[msgStart..msgStart+len) by repeating src cyclically. A 20-byte salt with len 64
     * gives three full copies plus its first 4 bytes. With len 0 nothing is read, which is the
     * only case where an empty src works.
     */
    public void genI(byte[] src, byte[] dest, int msgStart, int len) {
        int x = 0;
        for (int q = msgStart; q < (len + msgStart); q++) {
            dest[q] = src[x++];
            if (x >= src.length)
                x = 0;
        }

    }

    /**
     * PKCS12의 KDF를 수행한다.
     * @param key 키
     * @param param PBE에 대한 JCE 파라미터
     * @param digest 요약함수
     * @param keyLength 키길이
     * @param id diversifier (KEY_MATERIAL, INITIAL_VECTOR, MAC_KEY_MATERIAL)
     */
    public byte[] process(PBEKey key, PBEParameterSpec param,
        MessageDigest digest, int keyLength, byte id)
        throws InvalidParameterException
    {
        // Converts the JCE spec to the cryptox spec and delegates, so both overloads derive
        // identical bytes.
        return process(
            key, (com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX(param), digest, keyLength, id);
    }
    
    /**
	 * PKCS12의 KDF를 수행한다.
     */
    public byte[] process(PBEKey key, com.lordara.cryptox.spec.PBEParameterSpec param,
        MessageDigest digest, int keyLength, byte id)
        throws InvalidParameterException
    {
        setSalt(param.getSalt());
        setIterationCount(param.getIterationCount());
        setDerivedKeyLength(keyLength);
        setPassword(key);

        // v is the 64-byte block size used for the diversifier, salt and password blocks. uLen is
        // the digest output length and stays 20 for any algorithm name not matched below.
        int v = 64;

        int uLen = 20;
        // 1. 요약함수의 출력 길이 결정
        if (digest.getAlgorithm().equals("SHA1")) {
            uLen = 20;
        } else if (digest.getAlgorithm().equals("MD5")
            || digest.getAlgorithm().equals("MD2")) {
            v = 64;
            uLen = 16;
        }

        /* compute number of blocks to represent the password and salt. */
        int s = (salt.length / v);
        if (salt.length % v != 0)
            s++;
        // Rounds up to a multiple of v: a 20-byte salt gives s = 64, 65 bytes give 128, and an
        // empty salt gives 0.
        s = s * v;
        int p = (password.length / v);
        if (password.length % v != 0)
            p++;
        p = p * v;

        // 2. 블록 I 생성.
        // 2-1. salt material 생성.
        // 2-2. password material 생성.

        byte[] I = new byte[64 + s + p];
        // 2-3. diversifier 생성.
        for (int i = 0; i < 64; i++)
            I[i] = id;
        // 2-1. salt material 복사.
        genI(salt, I, 64, s);

        // 2-2. password material 복사.
        genI(password, I, s + 64, p);

        // c is the number of digest outputs needed, rounded up: dkLen 24 with uLen 20 gives c = 2.
        int c = (dkLen / uLen);
        if (dkLen % uLen != 0)
            c++;
        int x = s + p;
        byte[] B = new byte[64];
        byte[] Ij = new byte[64];
        BigInteger BInt;
        BigInteger BPlus1;
        BigInteger one = new BigInteger("1");
        BigInteger IInt;
        BigInteger Sum;
        byte[] result = new byte[dkLen];
        byte[] SumByteArray;
        int length = 0;

        for (int i = 0; i < c; i++) {

            // 3. H^r( D || I ) is computed.
            byte[] Ai = digest.digest(I);

            // Hashes iterationCount times in total; a count of 1 or less still hashes once.
            for (int j = 1; j < iterationCount; j++) {
                Ai = digest.digest(Ai);
            }

            // 3. concatenate Ai once for each time the digest function is
            // computed
            if (Ai.length > dkLen - length) {
                System.arraycopy(Ai, 0, result, length, dkLen - length);
                length = length + (dkLen - length);
            } else {
                System.arraycopy(Ai, 0, result, length, Ai.length);
                length = length + Ai.length;
            }
            if (dkLen - length == 0)
                break;

            // 4. generate data block B
            genI(Ai, B, 0, 64);

            // 4-1. create one big-endian integer
            BInt = new BigInteger(1, B);
            BPlus1 = BInt.add(one);
            // 4-2. salt와 password의 각 64바이트 블록 I_j에 B+1을 더함
            for (int j = 0; j < (x >> 6); j++) {
                System.arraycopy(I, 64 + (j << 6), Ij, 0, 64);

                IInt = new BigInteger(1, Ij);
                Sum = IInt.add(BPlus1);
                // 4-2. I = I + B + 1 --> set "I"
                SumByteArray = Sum.toByteArray();
                // toByteArray can return 65 bytes, from a carry or a leading sign byte. Dropping
                // the first byte keeps the low 64 bytes.
                if (SumByteArray.length > 64) {
                    System.arraycopy(SumByteArray, 1, I, 64 + (j << 6), 64);
                } else if (SumByteArray.length < 64) {
                    // Shorter results are right-aligned and the leading bytes zeroed, keeping the
                    // 64-byte big-endian width.
                    System.arraycopy(SumByteArray, 0, I, 64 + (j << 6) + 64
                        - SumByteArray.length, SumByteArray.length);
                    for (int k = 0; k < 64 - SumByteArray.length; k++)
                        I[64 + (j << 6) + k] = 0;
                } else {
                    System.arraycopy(SumByteArray, 0, I, 64 + (j << 6), 64);
                }
            }
        }

        return result;
    }

    /** 부모를 위한 더미 함수 */
    public byte[] process() {
        // Returns null; only the overloads with arguments derive keys.
        return null;
    }
}
