package com.lordara.pki.pkcs12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordara.asn1.BERDecoder;
import com.lordara.pkcs.pkcs7.PKCS7Test;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PKCS#12: the KeyStore of InitechPKCS12Provider and the PKCS12 API; openssl (on the PATH, with its legacy
 *  provider for the RC2 and 3DES PBE) is the peer for the interop cases. */
public class PKCS12Test {

    static final String DIR = "/com/lordara/pkcs/pkcs7/";
    static X509Certificate signer, other;
    static PrivateKey signerKey;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void fixtures() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        // as 007 INIHandlerKeyPair does; it goes in at position 1, so it is taken out again after the class
        LordaraPKCS12Provider.addAsProvider();
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "SUN");
        signer = (X509Certificate) cf.generateCertificate(PKCS12Test.class.getResourceAsStream(DIR + "signer.pem"));
        other = (X509Certificate) cf.generateCertificate(PKCS12Test.class.getResourceAsStream(DIR + "other.pem"));
        signerKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Files.readAllBytes(Paths.get(PKCS12Test.class.getResource(DIR + "signer.p8").toURI()))));
    }

    @AfterClass
    public static void removeProvider() {
        Security.removeProvider(LordaraPKCS12Provider.NAME);
    }

    static String path(String name) throws Exception {
        return new File(PKCS12Test.class.getResource(DIR + name).toURI()).getPath();
    }

    /** the body of the first PEM block of the type in openssl's output */
    static byte[] pem(String text, String type) {
        int from = text.indexOf("-----BEGIN " + type + "-----");
        assertTrue(type + " in " + text, from >= 0);
        from = text.indexOf('\n', from) + 1;
        return Base64.getMimeDecoder().decode(text.substring(from, text.indexOf("-----END " + type, from)));
    }

    static byte[] pkcs12Store(String password) throws Exception {
        PKCS12 p12 = new PKCS12();
        p12.addKeyPair("User_0", signerKey, signer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(password.toCharArray(), out);
        return out.toByteArray();
    }

    /** a KeyStore file: 3DES key and its chain in a plain safe */
    static byte[] keyStoreStore(String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
        store.load(null, null);
        store.setKeyEntry("User", signerKey, password.toCharArray(), new Certificate[] { signer });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, password.toCharArray());
        return out.toByteArray();
    }

    static CertificateAndPrivateKey onlyPair(PKCS12 p12) {
        Enumeration pairs = p12.getKeyPairs();
        CertificateAndPrivateKey pair = (CertificateAndPrivateKey) pairs.nextElement();
        assertFalse(pairs.hasMoreElements());
        return pair;
    }

    @Test
    public void keyStoreStoreThenLoadReturnsTheKeyAndChain() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
        ks.load(null, null);
        ks.setKeyEntry("User", signerKey, "pw1234".toCharArray(), new Certificate[] { signer, other });
        ks.setCertificateEntry("ca", other);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "pw1234".toCharArray());

        KeyStore loaded = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
        loaded.load(new ByteArrayInputStream(out.toByteArray()), "pw1234".toCharArray());
        assertEquals(2, loaded.size());
        assertTrue(loaded.isKeyEntry("User"));
        assertTrue(loaded.isCertificateEntry("ca"));
        Key key = loaded.getKey("User", "pw1234".toCharArray());
        assertArrayEquals(signerKey.getEncoded(), key.getEncoded());
        Certificate[] chain = loaded.getCertificateChain("User");
        assertEquals(2, chain.length);
        assertArrayEquals(signer.getEncoded(), chain[0].getEncoded());
        assertArrayEquals(other.getEncoded(), chain[1].getEncoded());
        assertArrayEquals(other.getEncoded(), loaded.getCertificate("ca").getEncoded());
    }

    @Test
    public void pkcs12StoreThenLoadReturnsTheKeyPair() throws Exception {
        PKCS12 p12 = new PKCS12();
        assertTrue(p12.load("pw1234".toCharArray(), new ByteArrayInputStream(pkcs12Store("pw1234"))));
        CertificateAndPrivateKey pair = onlyPair(p12);
        assertArrayEquals(signer.getEncoded(), pair.getCertificate().getEncoded());
        assertArrayEquals(signerKey.getEncoded(), pair.getPrivateKey().getEncoded());
    }

    /** with -name, friendlyName comes before localKeyId; the key and its certificate are in separate safes */
    @Test
    public void anOpensslLegacyFileLoads() throws Exception {
        File keyFile = tmp.newFile("signer.key");
        FileOutputStream key = new FileOutputStream(keyFile);
        key.write(("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(signerKey.getEncoded())
                + "\n-----END PRIVATE KEY-----\n").getBytes("US-ASCII"));
        key.close();
        File p12File = tmp.newFile("openssl.p12");
        PKCS7Test.openssl(new String[] { "pkcs12", "-export", "-legacy", "-in", path("signer.pem"), "-inkey",
                keyFile.getPath(), "-certfile", path("other.pem"), "-name", "alice", "-out", p12File.getPath(),
                "-passout", "pass:pw1234" });

        PKCS12 p12 = new PKCS12();
        assertTrue(p12.load("pw1234".toCharArray(), new FileInputStream(p12File)));
        CertificateAndPrivateKey pair = onlyPair(p12);
        assertArrayEquals(signer.getEncoded(), pair.getCertificate().getEncoded());
        assertArrayEquals(signerKey.getEncoded(), pair.getPrivateKey().getEncoded());
        assertArrayEquals(other.getEncoded(), ((Certificate) p12.getCertificates().nextElement()).getEncoded());

        KeyStore ks = KeyStore.getInstance("PKCS12", "InitechPKCS12Provider");
        ks.load(new FileInputStream(p12File), "pw1234".toCharArray());
        String alias = (String) ks.aliases().nextElement();
        assertEquals(1, ks.size());
        assertArrayEquals(new Certificate[] { signer }, ks.getCertificateChain(alias));
        assertArrayEquals(signerKey.getEncoded(), ks.getKey(alias, "pw1234".toCharArray()).getEncoded());
    }

    /** openssl 3 takes SHA-256 for the MAC; its key is as long as that digest */
    @Test
    public void anOpensslSha256MacVerifies() throws Exception {
        File p12File = tmp.newFile("sha256.p12");
        PKCS7Test.openssl(new String[] { "pkcs12", "-export", "-legacy", "-macalg", "sha256", "-nokeys", "-in",
                path("signer.pem"), "-out", p12File.getPath(), "-passout", "pass:pw1234" });
        PFX pfx = new PFX();
        pfx.decode(new BERDecoder(Files.readAllBytes(p12File.toPath())));
        assertTrue(pfx.verify("pw1234".toCharArray()));
        assertFalse(pfx.verify("pw1235".toCharArray()));
    }

    /** both writers: PKCS12.store (3DES key, RC2-40 safe) and the KeyStore (3DES key, plain safes) */
    @Test
    public void filesMadeHereAreReadByOpenssl() throws Exception {
        byte[][] files = { pkcs12Store("pw1234"), keyStoreStore("pw1234") };
        for (int i = 0; i < files.length; i++) {
            File p12File = tmp.newFile("here" + i + ".p12");
            FileOutputStream out = new FileOutputStream(p12File);
            out.write(files[i]);
            out.close();
            String text = PKCS7Test.openssl(new String[] { "pkcs12", "-info", "-legacy", "-nodes", "-in",
                    p12File.getPath(), "-passin", "pass:pw1234" });
            assertArrayEquals(signerKey.getEncoded(), pem(text, "PRIVATE KEY"));
            assertArrayEquals(signer.getEncoded(), pem(text, "CERTIFICATE"));
            assertTrue(text, text.contains("Shrouded Keybag: pbeWithSHA1And3-KeyTripleDES-CBC"));
        }
    }

    @Test
    public void aWrongPasswordFailsTheMacCheck() throws Exception {
        PFX pfx = new PFX();
        pfx.decode(new BERDecoder(pkcs12Store("pw1234")));
        assertTrue(pfx.verify("pw1234".toCharArray()));
        assertFalse(pfx.verify("pw1235".toCharArray()));
    }

    @Test(expected = IOException.class)
    public void aWrongPasswordFailsKeyStoreLoad() throws Exception {
        KeyStore.getInstance("PKCS12", "InitechPKCS12Provider")
                .load(new ByteArrayInputStream(keyStoreStore("pw1234")), "pw1235".toCharArray());
    }
}
