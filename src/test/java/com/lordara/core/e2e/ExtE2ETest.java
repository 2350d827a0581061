package com.lordara.core.e2e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/** Extended E2E: seed and session key from the master-secret indexes, and the server-side decryption of key input. */
public class ExtE2ETest {

    static IniPluginLogger logger;

    @BeforeClass
    public static void setUp() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        File dir = File.createTempFile("e2e", "");
        dir.delete();
        dir.mkdirs();
        logger = new IniPluginLogger("2", dir.getPath());
        IniPluginSeedManager.setSeedManagerLogger(logger, "MD5");
    }

    /** the block the client sends for one typed character: char, position, then filler; SEED/ECB, Base64 */
    static String block(byte[] sessionKey, char ch, int index) throws Exception {
        byte[] b = new byte[16];
        b[0] = (byte) ch;
        b[1] = (byte) index;
        Cipher c = Cipher.getInstance("SEED/ECB/NoPadding", new BouncyCastleProvider());
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SEED"));
        return new String(Base64Util.encode(c.doFinal(b)));
    }

    @Test
    public void seedAndSessionKey() throws Exception {
        // the master-secret tables are zero in this source: custom MS = first 4 bytes of MD5 applied 3 times to 16 zeros
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] h = new byte[16];
        for (int i = 0; i < 3; i++) {
            h = md5.digest(h);
        }
        int customMs = ByteBuffer.wrap(h).getInt();
        int seedUrl = 0x12345678;
        int seed = (customMs ^ seedUrl) & 0x7fffffff;
        assertEquals(seed, IniPluginSeedManager.generateSeed(3, 5, seedUrl));

        byte[] input = ByteBuffer.allocate(16).putInt(seedUrl).putInt(customMs).putInt(0).putInt(seed).array();
        byte[] out = md5.digest(input);
        byte[] session = new byte[16];
        for (int i = 0; i < 16; i++) {
            session[i] = (byte) (input[i] ^ out[i]);
        }
        assertArrayEquals(session, IniPluginSeedManager.generateSessionKey(3, 5, seedUrl));
    }

    @Test
    public void permutationTableAndExtendedDecryption() throws Exception {
        int seed = IniPluginSeedManager.generateSeed(1, 2, 777);
        byte[] key = IniPluginSeedManager.generateSessionKey(1, 2, 777);
        IniPluginPermutationTable table = new IniPluginPermutationTable(seed, key, logger);

        String typed = "Pa55 w0rd!";
        String encoded = table.encode(typed);
        assertEquals(typed.length(), encoded.length());
        assertEquals(typed, table.decode(encoded));
        // only the positions min..max are permuted
        assertEquals("ab" + table.encode("cd") + "ef", table.encode("abcdef", 2, 3));
        assertEquals("abcdef", table.decode(table.encode("abcdef", 2, 3), 2, 3));

        String input = "";
        for (int i = 0; i < typed.length(); i++) {
            input += block(key, typed.charAt(i), i);
        }
        assertEquals(typed, table.ext_decrypt(input));
        // a block out of place ends the decryption there
        String swapped = block(key, 'P', 0) + block(key, 'a', 2) + block(key, '5', 1);
        assertEquals("P", table.ext_decrypt(swapped));
        assertEquals(null, table.ext_decrypt(input.substring(1)));
    }
}
