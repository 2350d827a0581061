/*
 * Tests the provider's random generators. They include a NIST known answer for the SHA-256
 * Hash_DRBG and a cross-check against Bouncy Castle's Hash_DRBG with a personalization string. The
 * remaining checks cover non-zero output that differs between instances, refusal of the SHA-1
 * DRBG, and range-limited nextBytes. register must run before the tests that look services up by
 * LordaraProvider.NAME; secondOutput drives HashDRBG directly.
 */
package com.lordara.provider.crypto.random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lordara.cryptox.KSXRuntimeException;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.drbg.HashSP800DRBG;
import org.junit.BeforeClass;
import org.junit.Test;

public class RandomTest {

    @BeforeClass
    public static void register() {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    @Test
    public void randomSelfTestCasePasses() {
        new RandomSelfTestCase().selfTest();
    }

    /** CAVP Hash_DRBG.txt, [SHA-256] no reseed, no prediction resistance, COUNT = 0: the second 1024-bit output */
    static byte[] secondOutput(byte[] entropy, byte[] nonce, byte[] personalization) {
        // The DRBG is built, bound to its SHA-256 variant, and instantiated with the given inputs
        // before any generate call; the call order follows that sequence.
        HashDRBG drbg = new HashDRBG("SHA256");
        drbg.initHashDRBG("HASHDRBGSHA256");
        drbg.instantiateHashDRBG(false, entropy.length, ByteBuffer.wrap(entropy), nonce.length, ByteBuffer.wrap(nonce),
                personalization.length, ByteBuffer.wrap(personalization));
        drbg.generateHashDRBG(128, 16, 0, null);
        // Two 128-byte (1024-bit) requests are made and only the second is returned, which matches
        // the vector's second output.
        return drbg.generateHashDRBG(128, 16, 0, null);
    }

    @Test
    public void hashDrbgSha256KnownAnswer() {
        final byte[] entropy = Hex.parseHexaString("a65ad0f345db4e0effe875c3a2e71f42c7129d620ff5c119a9ef55f05185e0fb");
        byte[] nonce = Hex.parseHexaString("8581f9317517276e06e9607ddbcbcc2e");
        assertEquals("d3e160c35b99f340b2628264d1751060e0045da383ff57a57d73a673d2b8d80daaf6a6c35a91bb4579d73fd0c8fed111"
                + "b0391306828adfed528f018121b3febdc343e797b87dbb63db1333ded9d1ece177cfa6b71fe8ab1da46624ed6415e51c"
                + "cde2c7ca86e283990eeaeb91120415528b2295910281b02dd431f4c9f70427df",
                Hex.byteArrayToHex(secondOutput(entropy, nonce, new byte[0])).toLowerCase());

        // with a personalization string: the same as Bouncy Castle's Hash_DRBG
        byte[] personalization = "personalization string 32 bytes!".getBytes();
        // Returns the same fixed entropy on every call and reports its size in bits (32 bytes
        // gives 256), so the reference DRBG is seeded exactly like HashDRBG.
        EntropySource source = new EntropySource() {
            public boolean isPredictionResistant() {
                return false;
            }

            public byte[] getEntropy() {
                return entropy;
            }

            public int entropySize() {
                return entropy.length * 8;
            }
        };
        // Bouncy Castle takes the personalization string before the nonce; the security strength
        // is 256.
        HashSP800DRBG reference = new HashSP800DRBG(new SHA256Digest(), 256, source, personalization, nonce);
        byte[] expected = new byte[128];
        reference.generate(expected, null, false);
        // The second generate overwrites the first, so expected ends up holding the second
        // 128-byte output.
        reference.generate(expected, null, false);
        assertArrayEquals(expected, secondOutput(entropy, nonce, personalization));
    }

    /** every registered generator gives non-zero output that differs between two instances */
    @Test
    public void everyRegisteredGeneratorGivesItsOwnOutput() throws Exception {
        String[] names = { "HashDRBG", "HASHDRBGSHA224", "HASHDRBGSHA-256", "HASHDRBGSHA384", "HASHDRBGSHA512",
                "FIPS186-2Appendix3", "X9.17" };
        for (int i = 0; i < names.length; i++) {
            // Each name gets two fresh instances; 40 identical bytes from both would mean they
            // share or repeat a fixed state.
            byte[] a = new byte[40];
            byte[] b = new byte[40];
            SecureRandom.getInstance(names[i], LordaraProvider.NAME).nextBytes(a);
            SecureRandom.getInstance(names[i], LordaraProvider.NAME).nextBytes(b);
            assertFalse(names[i], Arrays.equals(new byte[40], a));
            assertFalse(names[i], Arrays.equals(a, b));
        }
    }

    /** SHA-1 Hash_DRBG is refused once the module is ready: the caller is told, not handed zeros */
    @Test
    public void refusedRequestThrowsInsteadOfLeavingZeros() throws Exception {
        SecureRandom sha1 = SecureRandom.getInstance("HASHDRBGSHA1", LordaraProvider.NAME);
        try {
            // A thrown KSXRuntimeException passes the test; the byte array is never inspected.
            sha1.nextBytes(new byte[20]);
            fail("SHA1 Hash_DRBG served bytes in the READY state");
        } catch (KSXRuntimeException e) {
            assertEquals("do not supported hashDRBG SHA1", e.getMessage());
        }
    }

    /** nextBytes(bytes, off, len) fills bytes[off] .. bytes[off + len - 1] and nothing else */
    @Test
    public void nextBytesFillsTheGivenRange() throws Exception {
        byte[] b = new byte[24];
        // 24 zero bytes with offset 8 and length 8: only bytes 8..15 may change, and the checks
        // below confirm both sides stay zero.
        new HashDRBG("SHA256").nextBytes(b, 8, 8);
        assertArrayEquals(new byte[8], Arrays.copyOfRange(b, 0, 8));
        assertFalse(Arrays.equals(new byte[8], Arrays.copyOfRange(b, 8, 16)));
        assertArrayEquals(new byte[8], Arrays.copyOfRange(b, 16, 24));
    }
}
