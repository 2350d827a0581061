/*
 * Tests the provider's symmetric ciphers, key generators, key factory and parameter objects
 * through two entry points: the provider's own com.lordara.cryptox.Cipher and the JDK's
 * javax.crypto.Cipher backed by the same Provider object. Results are checked against published
 * test vectors, against Bouncy Castle, and against each other, for whole-message, piecewise and
 * caller-buffer calls. The provider is registered once and kept in a static field for the JDK
 * path; h turns hex into bytes and ecb encrypts whole blocks with no padding. Several tests also
 * pin state rules: a Cipher keeps the mode it was created for despite later getInstance calls, and
 * doFinal returns it to the state right after init.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.lordara.cryptox.BadPaddingException;
import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.IllegalBlockSizeException;
import com.lordara.cryptox.spec.RC5ParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.AlgorithmParameters;
import java.security.Provider;
import java.security.Security;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class BlockCipherTest {

    /**
     * Set once by register and passed to the JDK factories (javax.crypto.Cipher, KeyGenerator,
     * SecretKeyFactory, AlgorithmParameters) as an object rather than by name.
     */
    static Provider provider;

    @BeforeClass
    public static void register() {
        new LordaraProvider(false, false);
        provider = Security.getProvider(LordaraProvider.NAME);
    }

    static byte[] h(String s) {
        return Hex.hexToByteArray(s);
    }

    /**
     * Uses NoPadding, so the hex input must already be a whole number of blocks; a fresh Cipher
     * per call keeps the vectors independent.
     */
    static byte[] ecb(String alg, java.security.Key key, String in) throws Exception {
        Cipher c = Cipher.getInstance(alg + "/ECB/NoPadding", LordaraProvider.NAME);
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(h(in));
    }

    @Test
    public void cipherSelfTestCasePasses() {
        new CipherSelfTestCase().selfTest();
    }

    @Test
    public void ariaAndSeedModeVectors() {
        CipherSelfTestCase t = new CipherSelfTestCase();
        t.testARIA128AllMode();
        t.testARIA192AllMode();
        t.testARIA256AllMode();
        t.testARIA128CFB8();
        t.testARIA192CFB8();
        t.testARIA256CFB8();
        t.testSEEDAllMode();
        t.testSEEDCFB8();
    }

    @Test
    public void publishedVectors() throws Exception {
        // SEED, RFC 4269 appendix B
        assertArrayEquals(h("C11F22F20140505084483597E4370F43"),
                ecb("SEED", new SeedKey(h("00CF3BA3E3CC6CC2887CA4115725F521")), "00000000000000000000000000000000"));
        // AES, FIPS 197 appendix C.1 and C.3 (registered as AES and Rijndael)
        assertArrayEquals(h("69C4E0D86A7B0430D8CDB78070B4C55A"),
                ecb("AES", new SecretKeySpec(h("00CF3BA3E3CC6CC2887CA4115725F521"), "AES"),
                        "00112233445566778899AABBCCDDEEFF"));
        // The 32-byte key exercises the 256-bit key schedule under the Rijndael name, though its
        // key spec is labelled AES.
        assertArrayEquals(h("8EA2B7CA516745BFEAFC49904B496089"),
                ecb("Rijndael", new SecretKeySpec(h("00067880F5E256C7C47EEF1BB4E86325E82DCEBCDFAD870F21490F3DAED05397"), "AES"),
                        "00112233445566778899AABBCCDDEEFF"));
        // DES, FIPS 81 ("Now is the time for all ")
        assertArrayEquals(h("3FA40E8A984D48156A271787AB8883F9893D51EC4B563B53"),
                ecb("DES", new DESKey(h("0123456789ABCDEF")), "4E47B701BDBE458F57BECA08131630286ABD75710B940C5A"));
        // DESede, three keys (SP 800-67 example), key through the key factory
        SecretKey k = SecretKeyFactory.getInstance("DESede", provider).generateSecret(
                new DESedeKeySpec(h("0123456789ABCDEF23456789ABCDEF01456789ABCDEF0123")));
        // The 24 key bytes reach ecb only through the provider's SecretKeyFactory, so this vector
        // checks the factory as well as the cipher.
        assertArrayEquals(h("A826FD8CE53B855FCCE21C8112256FE668D5C05DD9B6B900"),
                ecb("DESede", k, "54686520717566636B2062726F776E20666F78206A756D70"));
    }

    @Test
    public void rc2TakesEffectiveKeyBitsAndIvFromItsParameterSpec() throws Exception {
        // RFC 2268 section 5: 128 bit key, 128 effective bits
        Cipher c = Cipher.getInstance("RC2/ECB/NoPadding", LordaraProvider.NAME);
        byte[] iv = h("0102030405060708");
        // RC2ParameterSpec(128, iv) sets 128 effective key bits and an IV; ECB does not use the IV
        // in the computation, yet getIV must still return it.
        c.init(Cipher.ENCRYPT_MODE, new RC2Key(h("88BCA90E90875A7F0F79C384627BAFB2")), new RC2ParameterSpec(128, iv));
        assertArrayEquals(h("2269552AB0F85CA6"), c.doFinal(h("0000000000000000")));
        assertArrayEquals(iv, c.getIV());
        // the cryptox copy of a spec without an IV
        c.init(Cipher.ENCRYPT_MODE, new RC2Key(h("88BCA90E90875A7F0F79C384627BAFB2")),
                new com.lordara.cryptox.spec.RC2ParameterSpec(new RC2ParameterSpec(128)));
        // The same vector with no IV supplied: the ECB result depends only on the key and the
        // effective bits.
        assertArrayEquals(h("2269552AB0F85CA6"), c.doFinal(h("0000000000000000")));
    }

    @Test
    public void jdkCipherPathMatchesCryptoxPath() throws Exception {
        SecretKey key = KeyGenerator.getInstance("DESede", provider).generateKey();
        // The provider's DESede generator must produce a 24-byte key.
        assertEquals(24, key.getEncoded().length);
        IvParameterSpec iv = new IvParameterSpec(h("0011223344556677"));
        byte[] msg = new byte[1000];
        for (int i = 0; i < msg.length; i++)
            msg[i] = (byte) i;

        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding", provider);
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
        // Input is split 300 + 700 to cross block boundaries; 1000 is a multiple of the 8-byte
        // block, so PKCS5 padding adds a whole block, giving 1008 bytes.
        byte[] first = jdk.update(msg, 0, 300);
        byte[] rest = jdk.doFinal(msg, 300, 700);
        byte[] enc = new byte[first.length + rest.length];
        System.arraycopy(first, 0, enc, 0, first.length);
        System.arraycopy(rest, 0, enc, first.length, rest.length);
        assertEquals(1008, enc.length);

        Cipher x = Cipher.getInstance("DESede/CBC/PKCS5Padding", LordaraProvider.NAME);
        x.init(Cipher.ENCRYPT_MODE, key, iv);
        // The cryptox Cipher in one call must give the ciphertext the JDK path produced in two,
        // and decrypt it back to msg.
        assertArrayEquals(x.doFinal(msg), enc);
        x.init(Cipher.DECRYPT_MODE, key, iv);
        assertArrayEquals(msg, x.doFinal(enc));

        // "X/CTR" is also an alias of "X/CTRISO": the JDK path must reach the CTR class
        SecretKeySpec aria = new SecretKeySpec(new byte[16], "ARIA");
        IvParameterSpec ctr = new IvParameterSpec(new byte[16]);
        jdk = javax.crypto.Cipher.getInstance("ARIA/CTR/NoPadding", provider);
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, aria, ctr);
        x = Cipher.getInstance("ARIA/CTR/NoPadding", LordaraProvider.NAME);
        x.init(Cipher.ENCRYPT_MODE, aria, ctr);
        // 21 bytes is one full 16-byte block plus 5, so CTR must handle a partial last block alike
        // on both paths and invert itself on decryption.
        byte[] ctrEnc = x.doFinal(msg, 0, 21);
        assertArrayEquals(ctrEnc, jdk.doFinal(msg, 0, 21));
        x.init(Cipher.DECRYPT_MODE, aria, ctr);
        assertArrayEquals(java.util.Arrays.copyOf(msg, 21), x.doFinal(ctrEnc));
    }

    @Test
    public void streamModesTakeAShortLastBlock() throws Exception {
        SecretKeySpec key = new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "SEED");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        // 37 bytes is two 16-byte blocks plus 5; these modes must keep the ciphertext at 37 bytes
        // without padding.
        byte[] msg = new byte[37];
        String[] modes = { "CFB", "CFB8", "OFB", "CTR" };
        for (int i = 0; i < modes.length; i++) {
            Cipher c = Cipher.getInstance("SEED/" + modes[i] + "/NoPadding", LordaraProvider.NAME);
            c.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] enc = c.doFinal(msg);
            assertEquals(modes[i], 37, enc.length);
            c.init(Cipher.DECRYPT_MODE, key, iv);
            assertArrayEquals(modes[i], msg, c.doFinal(enc));
        }
    }

    @Test
    public void doFinalIntoALargerBufferReturnsOnlyTheBytesThatCameIn() throws Exception {
        SecretKeySpec key = new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "SEED");
        IvParameterSpec iv = new IvParameterSpec(h("0f0e0d0c0b0a09080706050403020100"));
        byte[] msg = new byte[37];
        String[] modes = { "CTR", "OFB" };
        for (int i = 0; i < modes.length; i++) {
            String t = "SEED/" + modes[i] + "/NoPadding";
            javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance(t, new BouncyCastleProvider());
            bc.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] enc = bc.doFinal(msg);
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(t, provider);
            // Loops over encrypt then decrypt, relying on DECRYPT_MODE being the value right after
            // ENCRYPT_MODE; decryption is fed Bouncy Castle's ciphertext.
            for (int mode = Cipher.ENCRYPT_MODE; mode <= Cipher.DECRYPT_MODE; mode++) {
                byte[] in = mode == Cipher.ENCRYPT_MODE ? msg : enc;
                // out is 16 bytes longer than the 37-byte result and filled with 0x55, so any
                // write past the reported length shows up in the loop below.
                byte[] out = new byte[53];
                java.util.Arrays.fill(out, (byte) 0x55);
                c.init(mode, key, iv);
                // 5 bytes go through update, then 32 through doFinal written at offset n; the
                // returned counts must add up to 37.
                int n = c.update(in, 0, 5, out, 0);
                n += c.doFinal(in, 5, 32, out, n);
                assertEquals(t, 37, n);
                assertArrayEquals(t, mode == Cipher.ENCRYPT_MODE ? enc : msg, java.util.Arrays.copyOf(out, 37));
                for (int j = 37; j < out.length; j++)
                    assertEquals(t, 0x55, out[j]);
            }
        }
    }

    @Test
    public void inputInPiecesGivesTheBytesOfOneCallAndOfBouncyCastle() throws Exception {
        // one cipher per wrapper kind: ECB, CBC, OFB-ISO, CFB (StreamWrapper), CTR
        SecretKeySpec key = new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "SEED");
        IvParameterSpec iv = new IvParameterSpec(h("0f0e0d0c0b0a09080706050403020100"));
        byte[] msg = new byte[48];
        // 48 bytes is three whole blocks, so every mode runs without padding; since 13 is odd, i *
        // 13 gives 48 distinct byte values.
        for (int i = 0; i < msg.length; i++)
            msg[i] = (byte) (i * 13);
        String[] modes = { "ECB", "CBC", "OFB", "CFB", "CTR" };
        for (int i = 0; i < modes.length; i++) {
            String t = "SEED/" + modes[i] + "/NoPadding";
            javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance(t, new BouncyCastleProvider());
            javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance(t, provider);
            Cipher x = Cipher.getInstance(t, LordaraProvider.NAME);
            // Index 0 is ECB, which takes no IV.
            if (i == 0) {
                bc.init(Cipher.ENCRYPT_MODE, key);
                jdk.init(Cipher.ENCRYPT_MODE, key);
                x.init(Cipher.ENCRYPT_MODE, key);
            } else {
                bc.init(Cipher.ENCRYPT_MODE, key, iv);
                jdk.init(Cipher.ENCRYPT_MODE, key, iv);
                x.init(Cipher.ENCRYPT_MODE, key, iv);
            }
            java.io.ByteArrayOutputStream a = new java.io.ByteArrayOutputStream(), b = new java.io.ByteArrayOutputStream();
            // The cut points give pieces of 5, 16 and 27 bytes, so input starts mid-block and
            // spans block boundaries; the empty doFinal afterwards flushes anything held back.
            int[] cut = { 0, 5, 21, 48 };
            for (int j = 0; j < 3; j++) {
                a.write(jdk.update(msg, cut[j], cut[j + 1] - cut[j]));
                b.write(x.update(msg, cut[j], cut[j + 1] - cut[j]));
            }
            a.write(jdk.doFinal());
            b.write(x.doFinal());
            // Bouncy Castle encrypts all 48 bytes in one call; both piecewise outputs must equal
            // it.
            byte[] want = bc.doFinal(msg);
            assertArrayEquals(t, want, a.toByteArray());
            assertArrayEquals(t, want, b.toByteArray());
        }
    }

    @Test
    public void rc5MatchesThePublishedRc5_32_12_16Vectors() throws Exception {
        // Rivest, "The RC5 Encryption Algorithm", appendix: key, plain text, cipher text
        String[][] v = { { "00000000000000000000000000000000", "0000000000000000", "21A5DBEE154B8F6D" },
                { "915F4619BE41B2516355A50110A9CE91", "21A5DBEE154B8F6D", "F7C013AC5B2B8952" },
                { "5269F149D41BA0152497574D7F153125", "65C178B284D197CC", "EB44E415DA319824" } };
        Cipher c = Cipher.getInstance("RC5/ECB/NoPadding", LordaraProvider.NAME);
        // Each row's plain text is the previous row's cipher text, so the rows also chain.
        for (int i = 0; i < v.length; i++) {
            // RC5ParameterSpec(0x10, 12, 32) gives version 0x10, 12 rounds and 32-bit words, i.e.
            // RC5-32/12 with the 16-byte keys of the table.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h(v[i][0]), "RC5"), new RC5ParameterSpec(0x10, 12, 32));
            assertArrayEquals(v[i][0], h(v[i][2]), c.doFinal(h(v[i][1])));
        }
        // the cryptox copy of the JDK's spec without an IV
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h(v[2][0]), "RC5"),
                new RC5ParameterSpec(new javax.crypto.spec.RC5ParameterSpec(0x10, 12, 32)));
        assertArrayEquals(h(v[2][2]), c.doFinal(h(v[2][1])));
        // given only an IV, CBC runs RC5-32/12 too: under a zero IV its first block is the ECB block
        Cipher cbc = Cipher.getInstance("RC5/CBC/NoPadding", LordaraProvider.NAME);
        // Under a zero IV the first CBC block is E(P xor 0) = E(P), so v[1]'s ECB cipher text is
        // expected.
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h(v[1][0]), "RC5"), new IvParameterSpec(new byte[8]));
        assertArrayEquals(h(v[1][2]), cbc.doFinal(h(v[1][1])));
        // through the JDK's Cipher, with the JDK's parameter classes
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RC5/ECB/NoPadding", provider);
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h(v[1][0]), "RC5"), new javax.crypto.spec.RC5ParameterSpec(0x10, 12, 32));
        assertArrayEquals(h(v[1][2]), jdk.doFinal(h(v[1][1])));
        jdk = javax.crypto.Cipher.getInstance("RC5/CFB/NoPadding", provider);
        // CFB with v[0]'s all-zero plain text as IV over a zero block gives E(0) xor 0 = E(0),
        // which is v[0]'s cipher text.
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h(v[0][0]), "RC5"), new IvParameterSpec(h(v[0][1])));
        assertArrayEquals(h(v[0][2]), jdk.doFinal(new byte[8]));
    }

    @Test
    public void streamWrappersKeepTheModeTheyWereMadeFor() throws Exception {
        SecretKeySpec key = new SecretKeySpec(h("00112233445566778899aabbccddeeff"), "SEED");
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        byte[] msg = new byte[37];
        javax.crypto.Cipher bc = javax.crypto.Cipher.getInstance("SEED/CFB8/NoPadding", new BouncyCastleProvider());
        bc.init(Cipher.ENCRYPT_MODE, key, iv);
        Cipher cfb8 = Cipher.getInstance("SEED/CFB8/NoPadding", LordaraProvider.NAME);
        cfb8.init(Cipher.ENCRYPT_MODE, key, iv);
        // A second getInstance for plain CFB after cfb8 was set up must not change cfb8's mode;
        // its result is discarded.
        Cipher.getInstance("SEED/CFB/NoPadding", LordaraProvider.NAME);
        assertArrayEquals(bc.doFinal(msg), cfb8.doFinal(msg));
        // another thread asks for another mode between this thread's getInstance and init
        Cipher later = Cipher.getInstance("SEED/CFB8/NoPadding", LordaraProvider.NAME);
        // The other thread's getInstance runs and ends (join) after later's getInstance but before
        // its init, so the mode must be fixed at getInstance time, not looked up at init.
        Thread other = new Thread() {
            public void run() {
                try {
                    Cipher.getInstance("SEED/CFB/NoPadding", LordaraProvider.NAME);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        other.start();
        other.join();
        later.init(Cipher.ENCRYPT_MODE, key, iv);
        assertArrayEquals(bc.doFinal(msg), later.doFinal(msg));
        // the provider's "ALG/MODE" name
        Cipher named = Cipher.getInstance("SEED/CFB8", LordaraProvider.NAME);
        named.init(Cipher.ENCRYPT_MODE, key, iv);
        assertArrayEquals(bc.doFinal(msg), named.doFinal(msg));

        // an OFB wrapper made outside Cipher.getInstance: the mode name is the ECB of its block cipher
        bc = javax.crypto.Cipher.getInstance("SEED/OFB/NoPadding", new BouncyCastleProvider());
        bc.init(Cipher.ENCRYPT_MODE, key, iv);
        Seedofb ofb = new Seedofb();
        // Built directly and driven through its underscore engine methods with a zero IV; its
        // output must equal Bouncy Castle's SEED OFB.
        ofb._engineInit(Cipher.ENCRYPT_MODE, key, new com.lordara.cryptox.spec.IvParameterSpec(new byte[16]), null);
        assertArrayEquals(bc.doFinal(msg), ofb._engineDoFinal(msg, 0, msg.length));
    }

    @Test
    public void keyGeneratorsGiveFreshKeysOfTheirAlgorithm() throws Exception {
        javax.crypto.SecretKey a = com.lordara.cryptox.KeyGenerator.getInstance("ARIA", LordaraProvider.NAME).generateKey();
        javax.crypto.SecretKey b = com.lordara.cryptox.KeyGenerator.getInstance("ARIA", LordaraProvider.NAME).generateKey();
        assertEquals("ARIA", a.getAlgorithm());
        assertEquals(16, a.getEncoded().length);
        // Two generated keys that differ show the generator draws fresh randomness per call.
        assertFalse(java.util.Arrays.equals(a.getEncoded(), b.getEncoded()));
        Cipher c = Cipher.getInstance("ARIA/CBC/PKCS5Padding", LordaraProvider.NAME);
        c.init(Cipher.ENCRYPT_MODE, a, new IvParameterSpec(new byte[16]));
        // 20 bytes with PKCS5 padding in 16-byte blocks round up to 32.
        assertEquals(32, c.doFinal(new byte[20]).length);
    }

    /**
     * The timeout makes a call that never returns fail after 20 seconds instead of stalling the
     * run.
     */
    @Test(timeout = 20000)
    public void cfbWithoutItsModeNameFeedsBackWholeBlocks() throws Exception {
        // the JDK path never sets Cipher.modeName; "X/CFB" is whole-block CFB
        SecretKeySpec key = new SecretKeySpec(h("CD5CBDD683FD6D051EB992E2E47138BE"), "ARIA");
        IvParameterSpec iv = new IvParameterSpec(h("A151F9074019F0762FD851B87DEE503D"));
        javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("ARIA/CFB/NoPadding", provider);
        jdk.init(javax.crypto.Cipher.ENCRYPT_MODE, key, iv);
        // Input and expected output are each 48 bytes, three whole blocks, so whole-block feedback
        // is checked across block boundaries.
        assertArrayEquals(h("ba2a92ecffdc61b58ae83d894a7f7f798525d4d768eff2b1fbe3ff4965dc55d49a425b3a1958d47189e470b3f918e216"),
                jdk.doFinal(h("AF5E304ABFC766936497FB0B947B32FB471A6B517F02473B85E20DF575FB4CE0FCD1C2D361267DB5C228404CA1EA2850")));
    }

    @Test
    public void paddingErrorsRaiseCryptoxExceptions() throws Exception {
        AriaKey key = new AriaKey(new byte[16]);
        Cipher c = Cipher.getInstance("ARIA/ECB/PKCS5Padding", LordaraProvider.NAME);
        c.init(Cipher.ENCRYPT_MODE, key);
        // 20 bytes encrypt to 32; flipping one bit of the last ciphertext byte garbles the whole
        // last plain block under ECB, so the padding check on decryption is expected to fail.
        byte[] enc = c.doFinal(new byte[20]);
        enc[enc.length - 1] ^= 1;
        c.init(Cipher.DECRYPT_MODE, key);
        try {
            // The catch names the imported cryptox BadPaddingException, so the failure must
            // surface as that class, not the javax one.
            c.doFinal(enc);
            fail("bad padding accepted");
        } catch (BadPaddingException e) {
        }

        Cipher core = Cipher.getInstance("ARIA/ECB/NoPadding", LordaraProvider.NAME);
        core.init(Cipher.ENCRYPT_MODE, key);
        try {
            // 15 bytes is one short of a 16-byte ARIA block, which NoPadding cannot complete.
            core.doFinal(new byte[15]);
            fail("partial block accepted");
        } catch (IllegalBlockSizeException e) {
        }
    }

    @Test
    public void blockModesWithoutPaddingRefuseAShortLastBlock() throws Exception {
        Cipher c = Cipher.getInstance("SEED/CBC/NoPadding", LordaraProvider.NAME);
        c.init(Cipher.ENCRYPT_MODE, new SeedKey(new byte[16]), new IvParameterSpec(new byte[16]));
        try {
            // The 32-byte output buffer has room, so the refusal must come from the 20-byte input
            // (one block plus 4), not from lack of space.
            c.doFinal(new byte[20], 0, 20, new byte[32], 0);
            fail("a short last block was encrypted");
        } catch (IllegalBlockSizeException e) {
        }
    }

    @Test
    public void keyGeneratorsTakeTheKeySizeInBits() throws Exception {
        String[] algs = { "AES", "RC2", "RC4" };
        for (int i = 0; i < algs.length; i++) {
            KeyGenerator g = KeyGenerator.getInstance(algs[i], provider);
            // init takes bits: 128 bits must give 16-byte keys for each algorithm.
            g.init(128);
            assertEquals(algs[i], 16, g.generateKey().getEncoded().length);
        }
    }

    @Test
    public void doFinalReturnsToTheStateAfterInit() throws Exception {
        byte[] msg = new byte[37];
        // RC4 has no mode part; it is keyed below with an 8-byte SecretKeySpec and no IV.
        String[] t = { "SEED/CFB/NoPadding", "SEED/CFB8/NoPadding", "RC4" };
        for (int i = 0; i < t.length; i++) {
            Cipher c = Cipher.getInstance(t[i], LordaraProvider.NAME);
            if (i < 2)
                c.init(Cipher.ENCRYPT_MODE, new SeedKey(new byte[16]), new IvParameterSpec(new byte[16]));
            else
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(h("0123456789ABCDEF"), "RC4"));
            // Equal results from two doFinal calls on the same input show doFinal restores the IV
            // or key stream state left by init instead of continuing where the first call stopped.
            assertArrayEquals(t[i], c.doFinal(msg), c.doFinal(msg));
        }
    }

    @Test
    public void ivParametersEncodeAndDecode() throws Exception {
        byte[] iv = h("00CF3BA3E3CC6CC2887CA4115725F521");
        AlgorithmParameters p = AlgorithmParameters.getInstance("ARIA", provider);
        p.init(new IvParameterSpec(iv));
        byte[] der = p.getEncoded();
        // The DER encoding is an OCTET STRING: tag 04, length 10 hex (16), then the 16 IV bytes.
        assertArrayEquals(h("041000CF3BA3E3CC6CC2887CA4115725F521"), der);

        AlgorithmParameters q = AlgorithmParameters.getInstance("DESede", provider);
        // Decoding under DESede parameters shows the IV encoding has one form whatever the
        // algorithm name.
        q.init(der);
        assertArrayEquals(iv, ((IvParameterSpec) q.getParameterSpec(IvParameterSpec.class)).getIV());
    }
}
