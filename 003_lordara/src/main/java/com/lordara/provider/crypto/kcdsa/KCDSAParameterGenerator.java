/*
 * Generates KCDSA domain parameters p, q and g behind the JCA AlgorithmParameterGenerator
 * interface. engineInit picks the bit sizes of p and q and the SecureRandom.
 * engineGenerateParameters runs generatePandQ, which stretches a random seed with HAS160 (through
 * deriveBytes) into a prime halfP, then into candidates q with a counter appended, until q and p =
 * 2*halfP*q + 1 are both probable primes. The results pass through instance fields to the search
 * for g and end up in a KCDSAParameterSpec together with the seed and counter.
 */
package com.lordara.provider.crypto.kcdsa;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.KCDSAGenParameterSpec;
import com.lordara.provider.crypto.spec.KCDSAParameterSpec;

import java.math.BigInteger;
import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.DigestException;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

public class KCDSAParameterGenerator extends AlgorithmParameterGeneratorSpi {
    private int pSize;
    private int qSize;

    private SecureRandom random;
    private BigInteger p, q, g, halfP, cofactor;
    private byte[] seed;
    private int counter;

    private static BigInteger ONE = BigInteger.valueOf(1);
    private static BigInteger TWO = BigInteger.valueOf(2);

    private MessageDigest digest = null;
    /**
     * Entry k keeps the low 8-k bits of a byte, and entry 0 keeps all 8.
     */
    private static byte[] MASK = {(byte) 0xff, (byte) 0x7f, (byte) 0x3f, (byte) 0x1f, (byte) 0x0f, (byte) 0x07, (byte) 0x03, (byte) 0x01};
    /**
     * Receives the last HAS160 output in deriveBytes; only its low-order olen bytes are copied,
     * and 20 is the digest length the code relies on.
     */
    private byte[] hashBuffer = new byte[20];

    /**
     * Defaults to a 1024-bit p and a 160-bit q; failure to get HAS160 from the provider is
     * rethrown unchecked with only the cause's message.
     */
    public KCDSAParameterGenerator() {
        pSize = 1024;
        qSize = 160;

        try {
            this.digest = MessageDigest.getInstance("HAS160", LordaraProvider.NAME);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * Block i is HAS160(seed || i as one byte), written from the end of output backwards in
     * 20-byte steps; one more hash, indexed hashCount, supplies the leading partial block. Example
     * for outputBits 860 and a 108-byte output: hashCount is 5, bits 60, olen 8. Blocks 0 to 4
     * fill bytes 88-107 down to 8-27, the last 8 bytes of the sixth hash fill bytes 0-7, and
     * MASK[4] clears the top 4 bits of byte 0.
     */
    private void deriveBytes(byte[] seed, byte[] output, int outputBits) throws DigestException {
        int hashCount = outputBits / 160;
        int olen, bits;

        // When outputBits is a multiple of 160, olen is 0, nothing is copied and MASK[0] leaves
        // byte 0 unchanged.
        if ((bits = (outputBits % 160)) % 8 != 0)
            olen = bits / 8 + 1;
        else
            olen = bits / 8;

        for (int i = 0; i < hashCount; i++) {
            digest.update(seed);
            digest.update((byte) i);
            digest.digest(output, output.length - 20 * (i + 1), 20);
        }

        digest.update(seed);
        digest.update((byte) hashCount);
        digest.digest(hashBuffer, 0, 20);

        System.arraycopy(hashBuffer, 20 - olen, output, 0, olen);

        // for the bitlength of outcome equals to 'outputBits' exactly
        output[0] &= MASK[bits % 8];
    }

    /**
     * g is h^cofactor mod p for random h; since p - 1 = cofactor * q, g^q is 1 mod p, so any g
     * other than 1 has order q. Any failure becomes a RuntimeException with a fixed message.
     */
    protected AlgorithmParameters engineGenerateParameters() {
        AlgorithmParameters params = null;

        try {
            // Discards input still pending in the shared digest so the first hash covers only the
            // new seed.
            digest.reset();

            generatePandQ();

            byte[] gtemp = new byte[(pSize / 8) - 1];

            do {
                random.nextBytes(gtemp);

                g = new BigInteger(1, gtemp);
                g = g.modPow(cofactor, p);
            }
            while (g.equals(ONE));

            // halfP fills the slot that KCDSAParameters stores as J.
            KCDSAParameterSpec spec = new KCDSAParameterSpec(p, q, g, halfP, seed, counter);

            p = null;
            q = null;
            g = null;
            halfP = null;
            seed = null;
            counter = -1;

            // No provider is named, so the first registered KCDSA implementation is used.
            params = AlgorithmParameters.getInstance("KCDSA");
            params.init(spec);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to generate KCDSA parameters");
        }

        return params;
    }

    /**
     * For 1024/160 the seed is 20 bytes, H1seed 108 bytes and H2seed 20 bytes. A SecureRandom is
     * created if none was supplied.
     */
    public void generatePandQ() throws DigestException {
        // p = cofactor * q + 1, where cofactor = 2 * halfP

        // 1. if randomsource is not assigned, create it now
        if (random == null) {
            random = new SecureRandom();
        }

        // 2. buffers for the seed and the values derived from it
        seed = new byte[qSize / 8];
        byte[] H1seed = new byte[(pSize - qSize) / 8];
        byte[] H2seed = new byte[qSize / 8];

        // 3. to find a prime p and q
        boolean done = true;

        // If every counter fails for one halfP, the outer loop draws a new seed and a new halfP.
        while (done) {
            //3-1. random seed bits
            random.nextBytes(seed);

            //3-2. derive pSize - qSize - 4 bits from the seed
            deriveBytes(seed, H1seed, pSize - qSize - 4);
            // The top bit fixes halfP at 8 * H1seed.length bits (864 for 1024/160); the low bit
            // makes it odd.
            H1seed[0] |= 0x80;
            H1seed[H1seed.length - 1] |= 0x01;

            //3-3. candidate for 'halfP'
            halfP = new BigInteger(1, H1seed);

            //3-4. 'halfP' must be prime
            if (!halfP.isProbablePrime(40))
                continue;

            //3-5. multiplier of q in p - 1
            cofactor = halfP.multiply(TWO);
            counter = 0;

            //3-6. derive q from the seed and the counter until q and p are prime
            while (++counter < 16777216) {
                // The counter is appended as its minimal two's-complement bytes: 1 gives 01, and
                // 128 gives 00 80. Counters 1 to 16777215 are tried.
                byte[] tmp = BigInteger.valueOf(counter).toByteArray();
                byte[] in = new byte[seed.length + tmp.length];

                System.arraycopy(seed, 0, in, 0, seed.length);
                System.arraycopy(tmp, 0, in, seed.length, tmp.length);

                deriveBytes(in, H2seed, qSize);

                // set the highest and the lowest bit
                H2seed[0] |= 0x80;
                H2seed[H2seed.length - 1] |= 0x01;

                q = new BigInteger(1, H2seed);

                // get p
                p = cofactor.multiply(q);
                p = p.add(ONE);

                // An 865-bit cofactor times a 160-bit q can give 1025 bits; such candidates are
                // skipped before primality testing.
                if (p.bitLength() > pSize)
                    continue;

                if (q.isProbablePrime(50))
                    if (p.isProbablePrime(50)) {
                        done = false;
                        break;
                    }
            }
        }
    }

    protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(genParamSpec instanceof KCDSAGenParameterSpec))
            throw new InvalidAlgorithmParameterException("inappropriate parameter specification");

        this.pSize = ((KCDSAGenParameterSpec) genParamSpec).getPsize();
        this.qSize = ((KCDSAGenParameterSpec) genParamSpec).getQsize();
        this.random = random;
    }

    /**
     * Rounds size up to a multiple of 8, so 1017 through 1024 all give 1024; any size other than
     * 2048 falls back to 1024/160.
     */
    protected void engineInit(int size, SecureRandom random) {
        size += 7;
        size >>>= 3;
        size <<= 3;

        switch (size) {
            case 1024:
                this.pSize = 1024;
                this.qSize = 160;
                break;
            case 2048:
                this.pSize = 2048;
                this.qSize = 256;
                break;
            default:
                this.pSize = 1024;
                this.qSize = 160;
                break;
        }

        this.random = random;
    }
}
