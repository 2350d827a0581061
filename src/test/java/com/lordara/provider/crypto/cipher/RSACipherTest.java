/*
 * Tests the Lordara provider's RSA Cipher against the JDK's SunJCE on the same keys. It covers
 * PKCS#1 v1.5 and OAEP round trips in both directions, and which OAEP parameters are accepted or
 * refused. It also covers how update and doFinal combine, inputs of a block or more for OAEP and
 * NoPadding, and refusal of a corrupted OAEP ciphertext. One SunRsaSign key pair, made in the
 * @BeforeClass method, is shared by every test. Each test gets fresh Cipher instances and calls
 * init again before each change of direction, because a Cipher keeps the mode of its last init.
 */
package com.lordara.provider.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.RSAOAEPParameterSpec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class RSACipherTest {

    /**
     * The text is ASCII, so getBytes gives the same 14 bytes under any default charset; the
     * update/doFinal split below takes 7 of them each.
     */
    static final byte[] MSG = "attack at dawn".getBytes();
    /**
     * SHA-256 for both the OAEP digest and MGF1, with the default empty label; every SunJCE Cipher
     * that pairs with a SHA256 spec of the provider uses this.
     */
    static final OAEPParameterSpec JDK_OAEP256 = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    static KeyPair pair;

    @BeforeClass
    public static void keys() throws Exception {
        // The instance is not kept; every lookup below goes through LordaraProvider.NAME, so the
        // provider must be reachable by that name once this constructor returns.
        new LordaraProvider(false, false);
        // The pair comes from SunRsaSign, so the provider's Cipher works on keys it did not
        // generate, the same ones SunJCE uses.
        pair = KeyPairGenerator.getInstance("RSA", "SunRsaSign").generateKeyPair();
    }

    @Test
    public void oaepCasesOfCipherSelfTestCasePass() throws Exception {
        CipherSelfTestCase c = new CipherSelfTestCase();
        c.testRSAES();
        c.testRSAES224ENT();
        c.testRSAES224DET();
        c.testRSAES256ENT();
        c.testRSAES256DET();
    }

    @Test
    public void pkcs1AndOaepInteroperateWithTheJdk() throws Exception {
        Cipher ours = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        // Ours encrypts and the JDK decrypts, then the roles swap; each swap needs a new init on
        // both Ciphers.
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(MSG, jdk.doFinal(ours.doFinal(MSG)));
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        ours.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(MSG, ours.doFinal(jdk.doFinal(MSG)));

        ours = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
        // The provider spells the digest "SHA256" and the JDK "SHA-256"; a round trip in both
        // directions passes only if both sides use the same digest, MGF1 digest and label.
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic(), new RSAOAEPParameterSpec("SHA256", null));
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate(), JDK_OAEP256);
        assertArrayEquals(MSG, jdk.doFinal(ours.doFinal(MSG)));
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic(), JDK_OAEP256);
        ours.init(Cipher.DECRYPT_MODE, pair.getPrivate(), new RSAOAEPParameterSpec("SHA256", null));
        assertArrayEquals(MSG, ours.doFinal(jdk.doFinal(MSG)));

        // the JDK's OAEP parameters: SHA-1 is taken, an MGF1 over another digest is refused
        OAEPParameterSpec sha1 = new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic(), sha1);
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate(), sha1);
        assertArrayEquals(MSG, jdk.doFinal(ours.doFinal(MSG)));
        try {
            ours.init(Cipher.ENCRYPT_MODE, pair.getPublic(),
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            fail("OAEP with MGF1-SHA1 under SHA-256 was taken");
        } catch (InvalidAlgorithmParameterException expected) {
        }
    }

    @Test
    public void aNewInitWithoutParametersDropsTheOldOaepParameters() throws Exception {
        Cipher ours = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        Cipher jdk = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic(), new RSAOAEPParameterSpec("SHA1", null));
        ours.doFinal(MSG);
        // An init without parameters after an init with SHA1: the JDK decrypts with JDK_OAEP256,
        // so this passes only if ours drops the SHA1 spec and uses SHA-256 OAEP.
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate(), JDK_OAEP256);
        assertArrayEquals(MSG, jdk.doFinal(ours.doFinal(MSG)));
    }

    @Test
    public void bytesGivenToUpdateAreEncryptedWithThoseOfDoFinal() throws Exception {
        Cipher ours = Cipher.getInstance("RSA/ECB/PKCS1Padding", LordaraProvider.NAME);
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // The 7 bytes given to update are joined to the 7 given to doFinal and padded as one
        // 14-byte message, so the JDK's single decryption gives the whole of MSG.
        ours.update(MSG, 0, 7);
        byte[] ct = ours.doFinal(MSG, 7, MSG.length - 7);
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(MSG, jdk.doFinal(ct));
    }

    @Test
    public void oaepAndNoPaddingTakeInputOfAWholeBlockOrMore() throws Exception {
        // (byte) i wraps at 256, so the array holds 0..255 and then 0..43; byte 0 is zero.
        byte[] msg = new byte[300];
        for (int i = 0; i < msg.length; i++)
            msg[i] = (byte) i;
        String[] pads = { "OAEPPadding", "OAEP20Padding", "NoPadding" };
        // Each padding must decrypt, with the same provider, to exactly what it encrypted; the
        // padding name labels any failure.
        for (int i = 0; i < pads.length; i++) {
            Cipher ours = Cipher.getInstance("RSA/ECB/" + pads[i], LordaraProvider.NAME);
            byte[] in = i < 2 ? msg : java.util.Arrays.copyOf(msg, 256); // NoPadding: one block, below the modulus
            ours.init(Cipher.ENCRYPT_MODE, pair.getPublic());
            byte[] ct = ours.doFinal(in);
            ours.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] pt = ours.doFinal(ct);
            assertArrayEquals(pads[i], in, pt);
        }
        // NoPadding: a block with its top bit set is kept; one not below the modulus is refused
        byte[] high = ((RSAPublicKey) pair.getPublic()).getModulus().subtract(BigInteger.ONE).toByteArray();
        high = java.util.Arrays.copyOfRange(high, high.length - 256, high.length);
        Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding", LordaraProvider.NAME);
        raw.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] ct = raw.doFinal(high);
        raw.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(high, raw.doFinal(ct));
        raw.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        // All 0xff is the largest 256-byte value, so it is at or above any 256-byte modulus, and
        // encryption must throw IllegalBlockSizeException.
        java.util.Arrays.fill(high, (byte) 0xff);
        try {
            raw.doFinal(high);
            fail("a block above the modulus was encrypted");
        } catch (IllegalBlockSizeException expected) {
        }
    }

    @Test
    public void aCorruptedOaepCiphertextIsRefused() throws Exception {
        Cipher ours = Cipher.getInstance("RSA/ECB/OAEPPadding", LordaraProvider.NAME);
        ours.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        byte[] ct = ours.doFinal(MSG);
        // Flips the lowest bit of the middle byte; OAEP decoding must then throw
        // BadPaddingException and return no plaintext.
        ct[ct.length / 2] ^= 1;
        ours.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        try {
            ours.doFinal(ct);
            fail("a corrupted ciphertext was decrypted");
        } catch (BadPaddingException expected) {
        }
    }
}
