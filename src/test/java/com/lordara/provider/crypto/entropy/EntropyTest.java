package com.lordara.provider.crypto.entropy;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/** The OS entropy collectors: with the nonce flag, the bytes after the hash are its two halves XORed. */
public class EntropyTest {

    @Test
    public void theNonceIsTheHashFolded() {
        ByteBuffer[] outputs = { new EntropyB().entropyCollectionOfOS(32, 0, 32, Integer.MAX_VALUE, "SHA256", 1),
                new SolarisEntropy("SHA256").fastMode(1, 48, 32), new WindowsEntropy("SHA256").fastMode(1, 48, 32),
                new AixEntropy("SHA256").fastMode(1, 48, 32) };
        for (int k = 0; k < outputs.length; k++) {
            byte[] e = outputs[k].array();
            for (int i = 0; i < 16; i++)
                assertEquals("collector " + k + ", byte " + i, (byte) (e[i] ^ e[16 + i]), e[32 + i]);
        }
    }
}
