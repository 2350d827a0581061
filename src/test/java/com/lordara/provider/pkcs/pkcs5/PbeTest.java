/*
 * Tests password-based key derivation and encryption in the provider. It checks PBKDF2 vectors and
 * round trips through every registered PBE cipher, and compares against the JDK's PBE ciphers and
 * Bouncy Castle's PKCS#12 KDF. It also checks PBES2 parameter encoding. key() turns a password
 * spec into the provider's PBEKey through the "PKCS5" factory, and the ciphers and KDF classes all
 * consume that key. register must have installed the provider first.
 */
package com.lordara.provider.pkcs.pkcs5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.spec.PBEParameterSpec;
import com.lordara.cryptox.util.Hex;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.pkcs12.PBKDFForPKCS12;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.crypto.spec.PBES2ParameterSpec;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS12ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.BeforeClass;
import org.junit.Test;

public class PbeTest {

    static final byte[] PLAIN = "attack at dawn, bring snacks".getBytes();

    @BeforeClass
    public static void register() {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    /**
     * The cast holds only while the "PKCS5" factory returns this package's PBEKey type.
     */
    static PBEKey key(PBEKeySpec spec) throws Exception {
        return (PBEKey) SecretKeyFactory.getInstance("PKCS5", LordaraProvider.NAME).generateSecret(spec);
    }

    /** RFC 6070: PBKDF2-HMAC-SHA1, 4096 iterations, a whole block and a partial second block */
    @Test
    public void pbkdf2Rfc6070() throws Exception {
        // 20 bytes is exactly one HMAC-SHA1 output.
        assertEquals("4b007901b765489abead49d926f721d065a429c1", Hex.byteArrayToHex(new PBKDF2(
                key(new PBEKeySpec("password".toCharArray())), new PBEParameterSpec("salt".getBytes(), 4096), 20)
                .process()));
        // 25 bytes needs a second PBKDF2 block, of which 5 bytes are kept (20 + 5).
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", Hex.byteArrayToHex(new PBKDF2(
                key(new PBEKeySpec("passwordPASSWORDpassword".toCharArray())),
                new PBEParameterSpec("saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(), 4096), 25).process()));
    }

    /** each registered PBE cipher decrypts what it encrypted, and refuses the same text under another password */
    @Test
    public void pbeRoundTripAndWrongPassword() throws Exception {
        String[] names = { "PBEWithMD2AndDES", "PBEWithMD5AndDES", "PBEWithSHA1AndDES", "PBEWithMD2AndRC2",
                "PBEWithMD5AndRC2", "PBEWithSHA1AndRC2", "PBEWithSHAAnd3KeyTripleDES", "PBEWithSHAAnd2KeyTripleDES",
                "PBEWithSHAAnd128BitRC2", "PBEWithSHAAnd40BitRC2", "PBEWithSHA1AndSeedcbc", "PBEWithSHA1AndSeedcbcKICA" };
        // One salt and iteration count serve every cipher, so only the algorithm and password
        // differ between runs.
        javax.crypto.spec.PBEParameterSpec params = new javax.crypto.spec.PBEParameterSpec("12345678".getBytes(), 1000);
        for (int i = 0; i < names.length; i++) {
            Cipher cipher = Cipher.getInstance(names[i], LordaraProvider.NAME);
            cipher.init(Cipher.ENCRYPT_MODE, key(new PBEKeySpec("secret".toCharArray())), params);
            byte[] encrypted = cipher.doFinal(PLAIN);
            cipher.init(Cipher.DECRYPT_MODE, key(new PBEKeySpec("secret".toCharArray())), params);
            assertArrayEquals(names[i], PLAIN, cipher.doFinal(encrypted));
            // "Secret" differs from "secret" only in case, so any key derivation that folds case
            // would fail this step.
            cipher.init(Cipher.DECRYPT_MODE, key(new PBEKeySpec("Secret".toCharArray())), params);
            try {
                // A wrong key may fail the padding check or decrypt to other bytes; either outcome
                // is accepted, and only recovering PLAIN fails.
                assertFalse(names[i], Arrays.equals(PLAIN, cipher.doFinal(encrypted)));
            } catch (javax.crypto.BadPaddingException expected) {
            }
        }
    }

    /**
     * What the PKCS#5 v1.5 and PKCS#12 ciphers encrypt, the JDK's own PBE ciphers decrypt; and the PKCS#12 KDF
     * takes the whole two-byte characters of a Korean password, as Bouncy Castle's does.
     */
    @Test
    public void pbeAgreesWithOtherImplementations() throws Exception {
        String[][] pairs = { { "PBEWithMD5AndDES", "PBEWithMD5AndDES" },
                { "PBEWithSHAAnd3KeyTripleDES", "PBEWithSHA1AndDESede" }, { "PBEWithSHAAnd40BitRC2", "PBEWithSHA1AndRC2_40" } };
        javax.crypto.spec.PBEParameterSpec params = new javax.crypto.spec.PBEParameterSpec("12345678".getBytes(), 1000);
        for (int i = 0; i < pairs.length; i++) {
            char[] password = "secret".toCharArray();
            Cipher ours = Cipher.getInstance(pairs[i][0], LordaraProvider.NAME);
            // Only the first pair, the PKCS#5 v1.5 cipher, uses a plain PBEKeySpec; the two
            // PKCS#12 ciphers get PBEKeySpec16 for the same password.
            ours.init(Cipher.ENCRYPT_MODE, key(i == 0 ? new PBEKeySpec(password) : new PBEKeySpec16(password)), params);
            Cipher jdk = Cipher.getInstance(pairs[i][1], "SunJCE");
            // The JDK derives its own key from the same char[] password, so agreement shows both
            // sides turn the password into bytes the same way.
            jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(pairs[i][1], "SunJCE")
                    .generateSecret(new PBEKeySpec(password)), params);
            assertArrayEquals(pairs[i][0], PLAIN, jdk.doFinal(ours.doFinal(PLAIN)));
        }

        char[] korean = "\uBE44\uBC00\uBC88\uD638".toCharArray();
        PKCS12ParametersGenerator bc = new PKCS12ParametersGenerator(new SHA1Digest());
        // Bouncy Castle's PKCS12PasswordToBytes produces the password bytes the PKCS#12 KDF
        // hashes; the salt and 1000 iterations are the ones used above.
        bc.init(PBEParametersGenerator.PKCS12PasswordToBytes(korean), params.getSalt(), 1000);
        // 192 bits on the Bouncy Castle side equals the 24 bytes of key material asked of
        // PBKDFForPKCS12.
        assertArrayEquals(((KeyParameter) bc.generateDerivedParameters(192)).getKey(), new PBKDFForPKCS12().process(
                key(new PBEKeySpec16(korean)), params, MessageDigest.getInstance("SHA1"), 24, PBKDFForPKCS12.KEY_MATERIAL));
    }

    /**
     * PBES2 parameters encode and decode (PBKDF2 with its default PRF, HMACwithSHA1); PBES2 itself, with an
     * HMAC-SHA-256 PRF, agrees with the JDK's PBEWithHmacSHA256AndAES_128.
     */
    @Test
    public void pbes2() throws Exception {
        byte[] iv = Hex.parseHexaString("000102030405060708090a0b0c0d0e0f");
        AlgorithmID scheme = new AlgorithmID("SEEDcbc", Hex.parseHexaString("0410000102030405060708090a0b0c0d0e0f"));
        // PBES2Data is built with no PRF, encoded, and parsed back; every field read below comes
        // from the parsed copy.
        PBES2Data decoded = new PBES2Data(new PBES2Data("saltsalt".getBytes(), 2048, scheme, 16).getEncoded());
        assertEquals("saltsalt", new String(decoded.getSalt()));
        assertEquals(2048, decoded.getIterationCount());
        assertEquals(16, decoded.getKeyLength());
        assertEquals(AlgorithmID.HMACWithSHA1, decoded.getPRFAlgorithm());
        assertEquals(scheme, decoded.getEncryptionScheme());

        AlgorithmParameters aes = AlgorithmParameters.getInstance("AES", LordaraProvider.NAME);
        // The AES parameters carry the same IV passed to the JDK, which is needed for the two CBC
        // decryptions to line up.
        aes.init(new IvParameterSpec(iv));
        Cipher pbes2 = Cipher.getInstance("PBES2", LordaraProvider.NAME);
        Key password = key(new PBEKeySpec("secret".toCharArray()));
        // A key length of 16 bytes with "AEScbc" and HMACwithSHA256 matches the JDK's
        // PBEWithHmacSHA256AndAES_128; salt and the count of 2048 are repeated on both sides.
        pbes2.init(Cipher.ENCRYPT_MODE, password, new PBES2ParameterSpec(new PBEParameterSpec("saltsalt".getBytes(),
                2048), "AEScbc", 16, aes, "HMACwithSHA256"));
        byte[] encrypted = pbes2.doFinal(PLAIN);
        Cipher jdk = Cipher.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE");
        jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_128", "SunJCE")
                .generateSecret(new PBEKeySpec("secret".toCharArray())),
                new javax.crypto.spec.PBEParameterSpec("saltsalt".getBytes(), 2048, new IvParameterSpec(iv)));
        // The JDK decrypts the provider's output, so a mismatch in key derivation, IV or padding
        // fails here.
        assertArrayEquals(PLAIN, jdk.doFinal(encrypted));
    }
}
