/*
 * Generates RSA key pairs from two random probable primes and a fixed public exponent, computing
 * the private exponent and CRT values itself. It then turns these into key objects through this
 * provider's RSA KeyFactory. initialize sets the size and random source in fields that
 * generateKeyPair reads, and each call overwrites the fields that store every generated component.
 */
package com.lordara.provider.crypto.rsa;

import com.lordara.provider.crypto.LordaraProvider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyPairGenerator extends KeyPairGenerator {
    /**
     * This is the bit length the modulus must reach exactly. It is 1024 unless initialize sets it,
     * and it is not range-checked.
     */
    int keySize;

    boolean genParam;
    SecureRandom random;
    BigInteger modulus, publicExponent, privateExponent,
            primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient;
    BigInteger ONE = new BigInteger("1");


    public RSAKeyPairGenerator() {
        super("RSA");
        keySize = 1024;
    }


    public KeyPair generateKeyPair() {
        // p gets the extra bit when keySize is odd: 1024 gives 512 and 512, while 1025 gives 513
        // and 512.
        int plen = (keySize + 1) / 2;
        int qlen = keySize - plen;

        // A null source, whether never set or passed to initialize, is replaced by a default
        // SecureRandom here.
        if (random == null)
            random = new SecureRandom();

        byte exponentBytes[] = new byte[3];
        exponentBytes[0] = 0x01;
        exponentBytes[1] = 0x00;
        exponentBytes[2] = 0x01;
        // The fixed public exponent is read as a positive big-endian number from the three bytes
        // above.
        publicExponent = new BigInteger(1, exponentBytes);

		/*
			generate primeP
		*/
        BigInteger primeP_1;

        // Probable primes of certainty 50 are drawn until p - 1 shares no factor with e; clearing
        // bit 0 of the odd p gives p - 1. This makes e invertible modulo (p-1)(q-1).
        do {
            primeP = new BigInteger(plen, 50, random);
            primeP = primeP.setBit(0);
        }
        while ((primeP_1 = primeP.clearBit(0)).gcd(publicExponent).compareTo(ONE) != 0);


		/*
			generate primeQ 
		*/
        BigInteger primeQ_1;
        do {
            primeQ = new BigInteger(qlen, 50, random);
            primeQ = primeQ.setBit(0);
        }
        while ((primeQ_1 = primeQ.clearBit(0)).gcd(publicExponent).compareTo(ONE) != 0);


		/*
			generate modulus , euler function will be used again.
			and generate private exponent
		*/
        modulus = primeP.multiply(primeQ);
        // Two primes of these lengths can multiply to one bit short, for example 1023 bits from
        // two 512-bit primes. In that case the whole generation recurses.
        if (modulus.bitLength() != keySize)
            return generateKeyPair();
        BigInteger phiN = (primeP_1).multiply(primeQ_1);
        // d is the inverse of e modulo phi(n). d mod (p-1), d mod (q-1) and the inverse of q mod p
        // below complete the CRT set.
        privateExponent = publicExponent.modInverse(phiN);

		/*
			exponent parameter
		*/
        primeExponentP = privateExponent.mod(primeP_1);
        primeExponentQ = privateExponent.mod(primeQ_1);

        crtCoefficient = primeQ.modInverse(primeP);


        return getKeyInstance();
    }


    private KeyPair getKeyInstance() {

        RSAPrivateCrtKeySpec privkeyspec;
        RSAPublicKeySpec pubkeyspec;

        privkeyspec = new RSAPrivateCrtKeySpec(modulus, publicExponent,
                privateExponent, primeP, primeQ,
                primeExponentP,
                primeExponentQ,
                crtCoefficient);
        pubkeyspec = new RSAPublicKeySpec(modulus, publicExponent);


        KeyFactory keyFactory = null;
        try {

            // This needs the provider registered under LordaraProvider.NAME. Any failure,
            // including a spec the factory rejects, is reported as RuntimeException.
            keyFactory = KeyFactory.getInstance("RSA", LordaraProvider.NAME);

            PrivateKey privkey = keyFactory.generatePrivate(privkeyspec);
            PublicKey pubkey = keyFactory.generatePublic(pubkeyspec);

            return new KeyPair(pubkey, privkey);

        } catch (Exception e) {
            throw new RuntimeException("RSA not installed");
        }
    }


    public void initialize(int keysize, SecureRandom random) {
        this.keySize = keysize;
        this.random = random;
    }


    public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException {
        // Parameter specs are not supported; only the key size and random source can be set.
        throw new InvalidAlgorithmParameterException();
    }


}
