/*
 * Generates RSA key pairs with CRT parameters for this provider. The key size, the random source
 * and the public exponent are set through the constructor, _initialize and changePublicExponent.
 * _generateKeyPair then searches for primes p and q and derives n, d and the CRT values into
 * instance fields. getKeyInstance turns those fields into key objects through the provider's RSA
 * KeyFactory. An encrypt/decrypt round trip checks the pair before it is returned.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.KeyPairGenerator;
import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

/**
 * RSA KeyPair Generator Implementation
 */
public class RSAKeyPairGenerator extends KeyPairGenerator {

    /**
     * Null until set by _initialize; if it is still null at generation time, a provider DRBG is
     * fetched and stored here, so later calls reuse it.
     */
    SecureRandom random;
    int keySize;
    BigInteger modulus; // n
    BigInteger publicExponent; // e
    BigInteger privateExponent; // d
    BigInteger primeP; // p
    BigInteger primeQ; // q
    BigInteger primeExponentP; // dmp1
    BigInteger primeExponentQ; // dmq1
    BigInteger crtCoefficient; // u

    /**
     * Used only to compare gcd results against 1.
     */
    BigInteger ONE = new BigInteger("1");

    // generate Param
    boolean genParam;

    /**
     * The defaults give a 2048-bit modulus and a public exponent built from three big-endian
     * bytes, which is 65537.
     */
    public RSAKeyPairGenerator() {
        super("RSA");

        keySize = 2048;

        // set default public exponent value (F4)
        byte[] exponentBytes = new byte[3];
        exponentBytes[0] = 0x01;
        exponentBytes[1] = 0x00;
        exponentBytes[2] = 0x01;
        publicExponent = new BigInteger(1, exponentBytes);


    }

    /**
     * publicExponent change
     */
    public void changePublicExponent(int publicExponent) {
        // The int is converted through its decimal string, and the new value applies from the next
        // _generateKeyPair call, since each prime candidate is tested against this field.
        this.publicExponent = new BigInteger("" + publicExponent);
    }

    /**
     * 키쌍 생성
     */
    protected KeyPair _generateKeyPair() {

        // p gets the larger half when the size is odd: keySize 2049 gives plen 1025 and qlen 1024,
        // while 2048 gives 1024 each.
        int plen = (keySize + 1) / 2;
        int qlen = keySize - plen;

        // A caller-supplied generator is passed to LordaraProvider.checkKSXRandom before it is
        // used.
        if (random == null) {
        	try {
				random = SecureRandom.getInstance("HASHDRBGSHA256", LordaraProvider.NAME);
			} catch (Exception e) {
				throw new RuntimeException(
						"[A] HASHDRBGSHA256 를 사용할수 없습니다.", e);
			}
        } else {
        	LordaraProvider.checkKSXRandom(random);
        }

        // n의 비트 수가 8의 배수가 될 때까지 반복한다.
        while (true) {
            // Each candidate is a probable prime of plen bits with certainty parameter 50. It is
            // kept only when p-1 is coprime to e, which is needed for d = e^-1 mod (p-1)(q-1) to
            // exist.
            while (true) { // p 랜덤 생성

                primeP = new BigInteger(plen, 50, random);
                primeP = primeP.setBit(0);
                if (primeP.clearBit(0).gcd(publicExponent).compareTo(ONE) == 0)
                    break;
            }

            // For an odd p, clearing bit 0 subtracts one, so this value is p-1; the q loop below
            // uses the same trick.
            BigInteger primeP_1 = primeP.clearBit(0);
            while (true) { // q 랜덤 생성

                primeQ = new BigInteger(qlen, 50, random);
                primeQ = primeQ.setBit(0);
                if (primeQ.clearBit(0).gcd(publicExponent).compareTo(ONE) == 0)
                    break;
            }

            BigInteger primeQ_1 = primeQ.clearBit(0);
            modulus = primeP.multiply(primeQ); // modulus = n = p*q
            BigInteger phiN = primeP_1.multiply(primeQ_1); // phiN = (p-1)(q-1)
            privateExponent = publicExponent.modInverse(phiN); // privateExponent =
            // d = e^-1 mod
            // (p-1)(q-1)
            primeExponentP = privateExponent.mod(primeP_1); // primeExponentP =
            // dp1 = (d mod
            // (p-1))
            primeExponentQ = privateExponent.mod(primeQ_1); // primeExponentQ =
            // dq1 = (d mod
            // (q-1))
            crtCoefficient = primeQ.modInverse(primeP); // crtCoefficient = u =
            // q^-1 mod p

            // n에 해당하는 비트가 8의 배수인지 확인한다.
            if ((modulus.bitLength() % 8) == 0) {
                // Primes of plen and qlen bits give an n of either keySize or keySize-1 bits. A
                // 2048-bit request therefore repeats the whole search until n has exactly 2048
                // bits.
                KeyPair keypair = getKeyInstance();
                // The pair is returned only after the round trip passes; a failure throws, and
                // this call returns no pair.
                testPairWiseConsistencyTest(keypair);
                return keypair;
            }
        }
    }

    /**
     * PairWiseConsistencyTest
     */
    void testPairWiseConsistencyTest(KeyPair keypair) {
        try {
            byte[] plaintext = "0123456789abcdef".getBytes();
            PublicKey pubkey = keypair.getPublic();
            PrivateKey privkey = keypair.getPrivate();

            Cipher rsa = Cipher.getInstance("RSA", LordaraProvider.NAME);

            // 公钥加密
            rsa.init(Cipher.ENCRYPT_MODE, pubkey);
            byte[] ciphertext = rsa.doFinal(plaintext);
            if (Arrays.equals(ciphertext, plaintext)) {
                throw new KSXRuntimeException(
                        "pair-wise consistency test fail.(ciphertext=plaintext)");
            }
            // 私钥解密
            rsa.init(Cipher.DECRYPT_MODE, privkey);
            byte[] output = rsa.doFinal(ciphertext);
            if (!Arrays.equals(output, plaintext)) {
                throw new KSXRuntimeException(
                        "pair-wise consistency test fail.(plaintext!=output)");
            }
        } catch (KSXRuntimeException ksxre) {
            // Rethrown unchanged, so the specific test failure is not rewrapped by the generic
            // handler below.
            throw ksxre;
        } catch (Exception e) {
            throw new KSXRuntimeException("Internal Error in pair-wise consistency test", e);
        }
    }

    /**
     * publicKey, privateKey 객체를 생성하고 KeyPair 객체를 리턴한다.
     *
     * @return 생성된 공개/개인 키 쌍
     */
    private KeyPair getKeyInstance() {

        // Both specs are built from the fields just set, and the private one carries every CRT
        // value, so the factory's CRT branch builds the private key.
        RSAPrivateCrtKeySpec privkeyspec = new RSAPrivateCrtKeySpec(modulus, publicExponent,
                privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
        RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(modulus, publicExponent);
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA", LordaraProvider.NAME);
            PrivateKey privkey = kf.generatePrivate(privkeyspec);
            PublicKey pubkey = kf.generatePublic(pubkeyspec);
            return new KeyPair(pubkey, privkey);
        } catch (Exception e) {
            // Any failure, including a rejected spec, is reported with this single message and no
            // cause attached.
            throw new RuntimeException("RSA not installed");
        }
    }

    /**
     * 키 길이와 난수 생성기를 설정한다.
     */
    protected void _initialize(int keysize, SecureRandom _random) {

        // No range check is made here; the value only sets the prime lengths at the next
        // generation.
        this.keySize = keysize;

        this.random = _random;
    }

    /**
     * AlgorithmParameterSpec을 설정하여 generator를 초기화한다 미구현
     *
     */
    protected void _initialize(AlgorithmParameterSpec params, SecureRandom _random) throws InvalidAlgorithmParameterException {

        throw new InvalidAlgorithmParameterException();
    }

}
