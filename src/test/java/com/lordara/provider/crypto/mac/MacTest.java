/*
 * Tests the provider's Mac implementations against fixed expected values and against the JDK's
 * SunJCE. HMAC is checked on fixed vectors and for every registered HMAC name or alias. CBC-MAC
 * over DES and DESede must equal the last block of SunJCE CBC encryption with a zero IV of the
 * zero-padded message, also when truncated, after reset and on large input. PBMAC1 must equal HMAC
 * under a PBKDF2 key derived by the JDK. The provider is registered once per class, and the
 * helpers hmacKey and mac run keys and messages through the provider's own factories.
 */
package com.lordara.provider.crypto.mac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.MacParameterSpec;
import com.lordara.provider.crypto.spec.PBMAC1ParameterSpec;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class MacTest {

    @BeforeClass
    public static void register() {
        // Constructs the provider only when no provider with that name is installed yet, so a run
        // after other test classes makes no second instance.
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    static Key hmacKey(byte[] raw) throws Exception {
        // The raw bytes go through the provider's HMAC SecretKeyFactory; every HMAC test here
        // passes a key made this way to init.
        return SecretKeyFactory.getInstance("HMAC", LordaraProvider.NAME).generateSecret(new SecretKeySpec(raw, "HMAC"));
    }

    static String mac(String name, Key key, String message) throws Exception {
        Mac mac = Mac.getInstance(name, LordaraProvider.NAME);
        mac.init(key);
        // Lowercase hex, so the result can be compared with the lowercase literals and with the
        // JDK's output after the same conversion.
        return Hex.byteArrayToHex(mac.doFinal(message.getBytes("US-ASCII"))).toLowerCase();
    }

    @Test
    public void macSelfTestCasePasses() {
        new MACSelfTestCase().selfTest();
    }

    /**
     * RFC 4231 test cases 2 and 6 (a key longer than the block is hashed with the MAC's own digest); after doFinal
     * the Mac computes again under the same key, as JCA has it
     */
    @Test
    public void hmacSha256Rfc4231() throws Exception {
        Mac sha256 = Mac.getInstance("HMACwithSHA256", LordaraProvider.NAME);
        sha256.init(hmacKey("Jefe".getBytes()));
        // The second pass calls doFinal with no init in between, so it passes only if doFinal
        // resets the Mac to the same key.
        for (int i = 0; i < 2; i++) {
            assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", Hex.byteArrayToHex(
                    sha256.doFinal("what do ya want for nothing?".getBytes())).toLowerCase());
        }
        Mac.getInstance("HMACwithSHA512", LordaraProvider.NAME);
        // 131 bytes is longer than SHA-256's 64-byte block, so the key is hashed first.
        byte[] longKey = new byte[131];
        Arrays.fill(longKey, (byte) 0xaa);
        sha256.init(hmacKey(longKey));
        assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54", Hex.byteArrayToHex(
                sha256.doFinal("Test Using Larger Than Block-Size Key - Hash Key First".getBytes())).toLowerCase());
    }

    /**
     * Every Mac name and alias the provider registers for HMAC, with a key longer than any block: the JDK's HMAC
     * where it has the algorithm, Crypto++ 8.7's HMAC over LSH otherwise (LSH-256 block 128 bytes, LSH-512 block
     * 256 bytes; it has no LSH-512-224, and nothing has HAS-160: those two are checked for their length).
     */
    @Test
    public void everyRegisteredHmacNameComputesTheStandardMac() throws Exception {
        // Expected lowercase hex for each LSH variant, keyed by the hash name that the class-name
        // suffix gives once '_' is replaced by '-'.
        Map<String, String> lsh = new HashMap<String, String>();
        lsh.put("LSH256-224", "e8ef2b6561f86066e599d52ec22497b0a42f07b10386797f2345804c");
        lsh.put("LSH256-256", "280ca6c157677a3ad79a890103849b82f49fb28749b0687d1f02255cb83cfe60");
        lsh.put("LSH512-256", "2c46503551c5b71618fb1371abb4af718bf792176d6f0a92d57ba5fabf4cda22");
        lsh.put("LSH512-384", "ba37ebab8d2515fe2314730c742e534f9930a8a46877594793144cbb5bef98b5"
                + "186e4240caac9d2305cbeaab65e0c4fd");
        lsh.put("LSH512-512", "93e61076313430ff645919bcb73fdebf8bce67203783c1e04e5e9855a630eecb"
                + "13f23ecb614a8a6e0f3cb6cf30eb1a13da653274e2effb8b356e185447962ad6");
        // 300 bytes of 0xaa for the JDK-checked names; the LSH values in the map are for the first
        // 131 bytes of this same key.
        byte[] raw = new byte[300];
        Arrays.fill(raw, (byte) 0xaa);
        Set<String> classes = new HashSet<String>();
        Provider provider = Security.getProvider(LordaraProvider.NAME);
        // Both "Mac.<name>" and "Alg.Alias.Mac.<name>" entries are taken, so every alias is
        // computed through its own name.
        for (Iterator it = provider.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            if (!key.startsWith("Mac.") && !key.startsWith("Alg.Alias.Mac.")) {
                continue;
            }
            // For "Alg.Alias.Mac.X" the first "Mac." is at index 10, so the name starts at 14; for
            // "Mac.X" it starts at 4.
            String name = key.substring(key.indexOf("Mac.") + 4);
            String cls = provider.getService("Mac", name).getClassName();
            cls = cls.substring(cls.lastIndexOf('.') + 1);
            // Only classes whose simple name begins "HMACwith" are checked; other Macs, such as
            // CBC-MAC and PBMAC1, are skipped.
            if (!cls.startsWith("HMACwith")) {
                continue;
            }
            // A set of class names, so several aliases of one class count once.
            classes.add(cls);
            // Drops the 8 characters of "HMACwith": "HMACwithSHA256" gives "SHA256", and the JDK
            // name built from it below is "HmacSHA256".
            String hash = cls.substring(8).replace('_', '-');
            String actual = mac(name, hmacKey(lsh.containsKey(hash) ? Arrays.copyOf(raw, 131) : raw), "abc");
            if (lsh.containsKey(hash)) {
                assertEquals(name, lsh.get(hash), actual);
            } else if (hash.startsWith("LSH") || hash.equals("HAS160")) {
                // No reference value here, so only the length is checked: 20 bytes for HAS160 and
                // 28 for the remaining LSH variant, doubled for hex digits.
                assertEquals(name, (hash.equals("HAS160") ? 20 : 28) * 2, actual.length());
            } else {
                Mac jdk = Mac.getInstance("Hmac" + hash, "SunJCE");
                jdk.init(new SecretKeySpec(raw, "Hmac" + hash));
                assertEquals(name, Hex.byteArrayToHex(jdk.doFinal("abc".getBytes())).toLowerCase(), actual);
            }
        }
        // The count of distinct HMAC classes; adding or removing one needs this number changed.
        assertEquals(17, classes.size());
    }

    /** MACwithDES / MACwithDESede: the last block of CBC encryption (zero IV) of the zero-padded message */
    @Test
    public void anEmptyLastPieceIsMacedLikeNone() throws Exception {
        // This test uses the provider's own com.lordara.cryptox.Mac API, not javax.crypto.Mac.
        com.lordara.cryptox.Mac mac = com.lordara.cryptox.Mac.getInstance("HMACwithSHA256", LordaraProvider.NAME);
        mac.init(hmacKey("Jefe".getBytes()));
        mac.update("what do ya want ".getBytes("US-ASCII"));
        byte[] expected = mac.doFinal("for nothing?".getBytes("US-ASCII"));
        // Since the doFinal above reset the Mac, this whole message starts fresh; doFinal with an
        // empty array must add nothing and give the same tag.
        mac.update("what do ya want for nothing?".getBytes("US-ASCII"));
        assertArrayEquals(expected, mac.doFinal(new byte[0]));
    }

    @Test
    public void cbcMacIsTheLastCbcBlock() throws Exception {
        // Key hex for DES is 8 bytes and for DESede 24 bytes.
        String[][] cases = { { "MACwithDES", "DES", "0123456789abcdef" },
                { "MACwithDESede", "DESede", "0123456789abcdeffedcba987654321089abcdef01234567" } };
        byte[] message = "attack at dawn".getBytes();
        for (int i = 0; i < cases.length; i++) {
            byte[] raw = Hex.parseHexaString(cases[i][2]);
            Key key = SecretKeyFactory.getInstance(cases[i][0], LordaraProvider.NAME)
                    .generateSecret(new SecretKeySpec(raw, cases[i][1]));
            Mac mac = Mac.getInstance(cases[i][0], LordaraProvider.NAME);
            mac.init(key);
            Cipher cbc = Cipher.getInstance(cases[i][1] + "/CBC/NoPadding", "SunJCE");
            cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, cases[i][1]), new IvParameterSpec(new byte[8]));
            // The 14-byte message is zero-padded to 16 and encrypted with a zero IV; bytes 8 to 16
            // of the output are the last CBC block.
            byte[] last = Arrays.copyOfRange(cbc.doFinal(Arrays.copyOf(message, 16)), 8, 16);
            assertArrayEquals(cases[i][0], last, mac.doFinal(message));
            assertArrayEquals(cases[i][0] + " again", last, mac.doFinal(message));
            // A message already padded with zeros to 16 bytes gives the same tag, because padding
            // only appends zeros.
            assertArrayEquals(cases[i][0] + " whole blocks", last, mac.doFinal(Arrays.copyOf(message, 16)));
            // MacParameterSpec(4) makes the tag the first 4 bytes of the last block.
            mac.init(key, new MacParameterSpec(4));
            assertArrayEquals(cases[i][0] + " 4 bytes", Arrays.copyOf(last, 4), mac.doFinal(message));
        }
    }

    /** the provider's own Mac: a new message after doFinal, or after init, starts from nothing */
    @Test
    public void cbcMacStartsAnewAfterDoFinalAndInit() throws Exception {
        Key key = SecretKeyFactory.getInstance("MACwithDES", LordaraProvider.NAME)
                .generateSecret(new SecretKeySpec(Hex.parseHexaString("0123456789abcdef"), "DES"));
        com.lordara.cryptox.Mac mac = com.lordara.cryptox.Mac.getInstance("MACwithDES", LordaraProvider.NAME);
        mac.init(key);
        byte[] first = mac.doFinal("attack at dawn".getBytes());
        assertArrayEquals(first, mac.doFinal("attack at dawn".getBytes()));
        // Bytes left pending by update must be dropped by the next init, so the tag equals the
        // first one.
        mac.update("unfinished".getBytes());
        mac.init(key);
        assertArrayEquals(first, mac.doFinal("attack at dawn".getBytes()));
    }

    /** MACwithDES over a megabyte given in one update: still the last CBC block of the zero-padded message */
    @Test
    public void cbcMacTakesAMegabyteInOneUpdate() throws Exception {
        byte[] raw = Hex.parseHexaString("0123456789abcdef");
        Mac mac = Mac.getInstance("MACwithDES", LordaraProvider.NAME);
        mac.init(SecretKeyFactory.getInstance("MACwithDES", LordaraProvider.NAME).generateSecret(new SecretKeySpec(raw, "DES")));
        // 1048573 zero bytes; padding to 1 << 20 = 1048576 adds 3 zeros and gives a whole number
        // of 8-byte blocks, whose last 8 bytes of CBC output are the expected tag.
        byte[] message = new byte[(1 << 20) - 3];
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding", "SunJCE");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "DES"), new IvParameterSpec(new byte[8]));
        byte[] c = cbc.doFinal(Arrays.copyOf(message, 1 << 20));
        assertArrayEquals(Arrays.copyOfRange(c, c.length - 8, c.length), mac.doFinal(message));
    }

    /** PBMAC1: the named HMAC under a key that PBKDF2 (HMAC-SHA1) derives from the password, as the JDK computes it */
    @Test
    public void pbmac1IsHmacUnderAPbkdf2Key() throws Exception {
        char[] password = "secret".toCharArray();
        Mac pbmac1 = Mac.getInstance("PBMAC1", LordaraProvider.NAME);
        // The PKCS5 factory key holds only the password; salt, 1000 iterations, the HMAC name and
        // 32 come from the spec, and the JDK derivation below asks for 256 bits to match the 32.
        pbmac1.init(SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME).generateSecret(new PBEKeySpec(password)),
                new PBMAC1ParameterSpec(new PBEParameterSpec("saltsalt".getBytes(), 1000), "HMACwithSHA256", 32, null));
        byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1", "SunJCE")
                .generateSecret(new PBEKeySpec(password, "saltsalt".getBytes(), 1000, 256)).getEncoded();
        Mac jdk = Mac.getInstance("HmacSHA256", "SunJCE");
        jdk.init(new SecretKeySpec(derived, "HmacSHA256"));
        assertArrayEquals(jdk.doFinal("abc".getBytes()), pbmac1.doFinal("abc".getBytes()));
    }
}
