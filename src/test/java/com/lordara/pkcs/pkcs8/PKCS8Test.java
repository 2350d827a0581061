package com.lordara.pkcs.pkcs8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.OpenSSL;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.cryptox.util.Hex;
import com.lordara.pkcs.pkcs8.spec.EnhancedPKCS8EncodedKeySpec;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.spec.PBEKeySpec16;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Security;

import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class PKCS8Test {

    /**
     * SEED and PBEWithMD5AndDES need openssl's legacy provider. Default is listed as well so the
     * other algorithms stay available.
     */
    static final String[] LEGACY = { "-provider", "legacy", "-provider", "default" };

    @BeforeClass
    public static void register() {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
    }

    static PrivateKey privateKey(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, LordaraProvider.NAME);
        // ECDSA keeps the generator's default parameters; the other kinds get 1024 bits.
        if (!algorithm.equals("ECDSA")) {
            generator.initialize(1024);
        }
        return generator.generateKeyPair().getPrivate();
    }

    static String[] args(String[] first, String[] more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /** a key of each kind, wrapped in a PrivateKeyInfo, comes back through EnhancedPKCS8EncodedKeySpec's KeyFactory */
    @Test
    public void wrapAndUnwrap() throws Exception {
        String[] algorithms = { "RSA", "DSA", "KCDSA", "ECDSA" };
        for (int i = 0; i < algorithms.length; i++) {
            PrivateKey key = privateKey(algorithms[i]);
            // Encoded and parsed again, so the spec is built from a decoded PrivateKeyInfo.
            PrivateKeyInfo info = new PrivateKeyInfo(new PrivateKeyInfo(key).getEncoded());
            EnhancedPKCS8EncodedKeySpec spec = new EnhancedPKCS8EncodedKeySpec(info.getEncoded());
            assertEquals(algorithms[i], info.getAlgorithm(), spec.getAlgorithmID().getAlg());
            assertArrayEquals(algorithms[i], key.getEncoded(), spec.getKeyFactory().generatePrivate(spec).getEncoded());
        }
    }

    /**
     * Keys that openssl encrypted (PBES2 with AES-128 and with SEED, through the javax PBEKeySpec; the PKCS#12
     * PBE with 3DES, through the cryptox PBEKeySpec16) decrypt here; a wrong password is refused.
     */
    @Test
    public void decryptOpensslKeys() throws Exception {
        // genpkey's PEM output goes through pkcs8 -nocrypt. The unencrypted DER PKCS#8 is the
        // reference every decryption must reproduce.
        byte[] plain = OpenSSL.run(OpenSSL.run(null, new String[] { "genpkey", "-quiet", "-algorithm", "RSA",
                "-pkeyopt", "rsa_keygen_bits:1024" }), new String[] { "pkcs8", "-topk8", "-nocrypt", "-outform", "DER" });
        String[] topk8 = { "pkcs8", "-topk8", "-inform", "DER", "-outform", "DER", "-passout", "pass:secret" };
        byte[] aes = OpenSSL.run(plain, args(topk8, new String[] { "-v2", "aes-128-cbc" }));
        byte[] seed = OpenSSL.run(plain, args(args(topk8, new String[] { "-v2", "seed-cbc" }), LEGACY));
        // A PKCS#12 PBE scheme; per the class comment it is decrypted through PBEKeySpec16.
        byte[] tripleDes = OpenSSL.run(plain, args(topk8, new String[] { "-v1", "PBE-SHA1-3DES" }));

        assertArrayEquals(plain, new EncryptedPrivateKeyInfo(aes).decrypt(new PBEKeySpec("secret".toCharArray()))
                .getEncoded());
        assertArrayEquals(plain, new EncryptedPrivateKeyInfo(seed).decrypt(new PBEKeySpec("secret".toCharArray()))
                .getEncoded());
        assertArrayEquals(plain, new EncryptedPrivateKeyInfo(tripleDes).decrypt(
                new PBEKeySpec16("secret".toCharArray())).getEncoded());
        // Only the case differs. Any exception counts, because a wrong password may fail in
        // padding or in parsing the decrypted bytes.
        try {
            new EncryptedPrivateKeyInfo(seed).decrypt(new PBEKeySpec("Secret".toCharArray()));
            fail("a wrong password decrypted the key");
        } catch (Exception expected) {
        }
    }

    /** what is encrypted here (PBES2 with SEED; PBES1 MD5 and DES) openssl decrypts to the same key */
    @Test
    public void encryptForOpenssl() throws Exception {
        PrivateKey key = privateKey("RSA");
        AlgorithmID seed = new AlgorithmID("SEEDcbc", Hex.parseHexaString("0410000102030405060708090a0b0c0d0e0f"));
        AlgorithmParameters pbe = AlgorithmParameters.getInstance("PBE", LordaraProvider.NAME);
        // An 8-byte salt with 2048 iterations, the same values the PBES2 scheme uses.
        pbe.init(new PBEParameterSpec("saltsalt".getBytes(), 2048));
        AlgorithmID[] schemes = { new AlgorithmID("PBES2", new PBES2Data("saltsalt".getBytes(), 2048, seed, 16)
                .getEncoded()), new AlgorithmID("PBEWithMD5AndDES", pbe.getEncoded()) };
        for (int i = 0; i < schemes.length; i++) {
            byte[] encrypted = new EncryptedPrivateKeyInfo(new PrivateKeyInfo(key),
                    new PBEKeySpec("secret".toCharArray()), schemes[i]).getEncoded();
            // openssl -nocrypt writes the decrypted PKCS#8 DER, which must match key.getEncoded
            // byte for byte.
            assertArrayEquals(schemes[i].getAlgName(), key.getEncoded(), OpenSSL.run(encrypted, args(new String[] {
                    "pkcs8", "-topk8", "-nocrypt", "-inform", "DER", "-outform", "DER", "-passin", "pass:secret" },
                    LEGACY)));
        }
    }
}
