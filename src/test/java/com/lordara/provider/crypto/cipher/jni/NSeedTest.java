/*
 * Compares the NSEED ciphers with the provider's SEED ciphers. For each mode and padding, NSEED
 * must encrypt to SEED's bytes with the input split between update and doFinal, then decrypt them
 * back into an offset buffer. A second test expects a 15-byte key to pass init but be refused with
 * InvalidKeyException at doFinal.
 */
package com.lordara.provider.crypto.cipher.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.spec.IvParameterSpec;
import com.lordara.cryptox.spec.SecretKeySpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;

import java.security.InvalidKeyException;

import org.junit.BeforeClass;
import org.junit.Test;

public class NSeedTest {

    static final SecretKeySpec KEY = new SecretKeySpec(Hex.hexToByteArray("00CF3BA3E3CC6CC2887CA4115725F521"), "SEED");
    /**
     * Shared 16-byte key and IV; every mode, ECB included, is initialised with the IV.
     */
    static final IvParameterSpec IV = new IvParameterSpec(Hex.hexToByteArray("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF"));

    @BeforeClass
    public static void register() {
        new LordaraProvider(false, false);
    }

    @Test
    public void nseedGivesTheSeedOutputInEachMode() throws Exception {
        String[] modes = { "ECB/NoPadding", "ECB/PKCS5Padding", "CBC/PKCS5Padding", "OFB/NoPadding",
                "CFB/NoPadding", "CFB8/NoPadding", "CTR/NoPadding" };
        byte[] msg = new byte[48];
        for (int i = 0; i < msg.length; i++)
            msg[i] = (byte) (i * 7);

        for (int m = 0; m < modes.length; m++) {
            Cipher seed = Cipher.getInstance("SEED/" + modes[m], LordaraProvider.NAME);
            seed.init(Cipher.ENCRYPT_MODE, KEY, IV);
            byte[] expected = seed.doFinal(msg);

            // update only buffers, the library does the whole message at doFinal
            Cipher nseed = Cipher.getInstance("NSEED/" + modes[m], LordaraProvider.NAME);
            nseed.init(Cipher.ENCRYPT_MODE, KEY, IV);
            nseed.update(msg, 0, 20);
            // 20 + 28 = 48 bytes; the result must match SEED's one-call output.
            assertArrayEquals(modes[m], expected, nseed.doFinal(msg, 20, 28));

            nseed.init(Cipher.DECRYPT_MODE, KEY, IV);
            // Three spare bytes at the front: output starts at offset 3, and the returned length,
            // not the buffer size, bounds the copy.
            byte[] out = new byte[expected.length + 3];
            int len = nseed.doFinal(expected, 0, expected.length, out, 3);
            byte[] plain = new byte[len];
            System.arraycopy(out, 3, plain, 0, len);
            assertArrayEquals(modes[m], msg, plain);
        }
    }

    @Test
    public void wrongKeySizeIsRefused() throws Exception {
        Cipher nseed = Cipher.getInstance("NSEED/CBC/PKCS5Padding", LordaraProvider.NAME);
        nseed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[15], "SEED"), IV);
        try {
            nseed.doFinal(new byte[5]);
            fail("15 byte SEED key accepted");
        } catch (Exception e) {
            // Catching every Exception lets a wrong exception type fail with its own text as the
            // message.
            assertTrue(e.toString(), e instanceof InvalidKeyException);
        }
    }
}
