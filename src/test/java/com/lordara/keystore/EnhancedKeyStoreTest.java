/*
 * Tests EnhancedKeyStore, which holds private keys with their certificate chains, trusted
 * certificates and SEED secret keys. The keys are encrypted with PBES2 under a key password, and
 * the whole store is checked with a MAC under the store password when it loads. Entries can be
 * found by alias, by issuer and serial number, by subject key identifier, or by key id. The
 * certificates and RSA key come from the openssl command line, made once per class in a temporary
 * directory that is deleted afterwards. filled builds the common three-entry store, and store and
 * load round-trip it through byte arrays.
 */
package com.lordara.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lordara.OpenSSL;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.IssuerAndSerialNumber;
import com.lordara.cryptox.util.Hex;
import com.lordara.keystore.lordaraKeyStore.TBMKeyStore;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.pkcs.pkcs5.PBES2Data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class EnhancedKeyStoreTest {

    /**
     * The key password encrypts each key entry. The store password below protects the whole store
     * through its MAC.
     */
    static final char[] KEY_PASSWORD = "keypass".toCharArray();
    static final char[] STORE_PASSWORD = "storepass".toCharArray();
    /**
     * The id under which the SEED secret key can be found besides its alias.
     */
    static final byte[] KEY_ID = "seed-key-1".getBytes();

    static X509Certificate ca, ee, other;
    static PrivateKey key;
    static SecretKey secret = new SecretKeySpec(Hex.parseHexaString("00112233445566778899aabbccddeeff"), "SEED");

    /** a CA, an end entity it signed (with its key) and another root, all made by openssl */
    @BeforeClass
    public static void makeCertificates() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        // createTempFile reserves a unique name, and deleting it and calling mkdir turns that name
        // into a directory.
        File dir = File.createTempFile("keystore", "");
        dir.delete();
        dir.mkdir();
        String d = dir.getPath() + "/";
        // The CA and the other root are self-signed. The end entity gets only a request, which
        // OpenSSL.run returns as output and which is then fed as input to "x509 -req" with the
        // CA's certificate and key. The result has serial 1001 and lasts 30 days.
        OpenSSL.run(null, request(d + "ca", "/C=KR/O=Lordara/CN=Test CA", true));
        OpenSSL.run(null, request(d + "other", "/C=KR/CN=Other Root", true));
        byte[] request = OpenSSL.run(null, request(d + "ee", "/C=KR/O=Lordara/CN=Hong Gildong", false));
        ee = certificate(new ByteArrayInputStream(OpenSSL.run(request, new String[] { "x509", "-req", "-CA",
                d + "ca.pem", "-CAkey", d + "ca.key", "-set_serial", "1001", "-days", "30" })));
        ca = certificate(new FileInputStream(d + "ca.pem"));
        other = certificate(new FileInputStream(d + "other.pem"));
        // openssl converts the end entity's key file into unencrypted PKCS#8 DER, the form
        // PKCS8EncodedKeySpec parses.
        key = KeyFactory.getInstance("RSA", LordaraProvider.NAME).generatePrivate(new PKCS8EncodedKeySpec(OpenSSL.run(
                null, new String[] { "pkcs8", "-topk8", "-nocrypt", "-in", d + "ee.key", "-outform", "DER" })));
        // The files go first because File.delete does not remove a directory that still has
        // entries.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    /** openssl req arguments for a new RSA key in name.key, and a self-signed certificate in name.pem */
    static String[] request(String name, String subject, boolean selfSigned) {
        // "-nodes" leaves the new key unencrypted in name.key. Without "-x509" req writes a
        // certificate request to its output. With the five extra arguments it writes a self-signed
        // 30-day certificate to name.pem instead, giving 8 + 5 = 13 arguments.
        String[] args = { "req", "-newkey", "rsa:1024", "-nodes", "-keyout", name + ".key", "-subj", subject };
        if (!selfSigned) {
            return args;
        }
        String[] all = new String[args.length + 5];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(new String[] { "-x509", "-days", "30", "-out", name + ".pem" }, 0, all, args.length, 5);
        return all;
    }

    static X509Certificate certificate(InputStream in) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    static IssuerAndSerialNumber issuerAndSerial(X509Certificate cert) {
        IssuerAndSerialNumber iasn = new IssuerAndSerialNumber();
        iasn.set(cert);
        return iasn;
    }

    /** a keystore with the end entity's key and chain, the other root as trusted certificate, and a SEED key */
    static EnhancedKeyStore filled() throws Exception {
        AlgorithmID seed = new AlgorithmID("SEEDcbc", Hex.parseHexaString("0410000102030405060708090a0b0c0d0e0f"));
        // PBES2 over SEED-CBC with salt "saltsalt" and 2048 iterations. pbes2() below builds the
        // same parameters.
        AlgorithmID pbes2 = new AlgorithmID("PBES2", new PBES2Data("saltsalt".getBytes(), 2048, seed, 16).getEncoded());
        EnhancedKeyStore store = EnhancedKeyStore.getInstance("LordaraKeyStore", LordaraProvider.NAME);
        // The chain is given CA first. storeLoadAndFetch gets it back end entity first, so the
        // store orders the chain from the key's own certificate upward.
        assertTrue(store.add(key, new Certificate[] { ca, ee }, pbes2, KEY_PASSWORD, "me"));
        assertTrue(store.add(other, "other root"));
        // The secret key is filed under both KEY_ID and the alias "session".
        assertTrue(store.add(secret, KEY_ID, pbes2, KEY_PASSWORD, "session"));
        return store;
    }

    /** PBES2 with SEED-CBC, as the entries are encrypted */
    static AlgorithmID pbes2() throws Exception {
        AlgorithmID seed = new AlgorithmID("SEEDcbc", Hex.parseHexaString("0410000102030405060708090a0b0c0d0e0f"));
        return new AlgorithmID("PBES2", new PBES2Data("saltsalt".getBytes(), 2048, seed, 16).getEncoded());
    }

    static byte[] store(EnhancedKeyStore store) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, STORE_PASSWORD);
        return out.toByteArray();
    }

    static EnhancedKeyStore load(byte[] stored, char[] password, boolean macHolds) throws Exception {
        // No provider name is given, so this relies on the provider registered in
        // makeCertificates. load returns whether the MAC verified, and the assert holds it to the
        // caller's expectation.
        EnhancedKeyStore store = EnhancedKeyStore.getInstance("LordaraKeyStore");
        assertEquals(macHolds, store.load(new ByteArrayInputStream(stored), password));
        return store;
    }

    /** each entry comes back after store and load: by alias, by issuer and serial number, and by key id */
    @Test
    public void storeLoadAndFetch() throws Exception {
        EnhancedKeyStore loaded = load(store(filled()), STORE_PASSWORD, true);
        assertEquals(3, loaded.getSize());

        assertArrayEquals(key.getEncoded(), loaded.getPrivateKey("me", KEY_PASSWORD).getEncoded());
        assertArrayEquals(key.getEncoded(), loaded.getPrivateKey(issuerAndSerial(ee), KEY_PASSWORD).getEncoded());
        // The subject key identifier is a third way to find the same key.
        assertArrayEquals(key.getEncoded(), loaded.getPrivateKey(TBMKeyStore.getSubjectKeyIdentifier(ee),
                KEY_PASSWORD).getEncoded());
        Certificate[] chain = loaded.getCertChain(issuerAndSerial(ee));
        assertEquals(2, chain.length);
        assertArrayEquals(ee.getEncoded(), chain[0].getEncoded());
        assertArrayEquals(ca.getEncoded(), chain[1].getEncoded());

        assertArrayEquals(other.getEncoded(), loaded.getCertificate("other root").getEncoded());
        assertArrayEquals(other.getEncoded(), loaded.getCertificate(issuerAndSerial(other)).getEncoded());
        assertArrayEquals(other.getEncoded(), loaded.getCertificate(TBMKeyStore.getSubjectKeyIdentifier(other))
                .getEncoded());

        assertArrayEquals(secret.getEncoded(), loaded.getSecretKey("session", KEY_PASSWORD).getEncoded());
        assertArrayEquals(secret.getEncoded(), loaded.getSecretKey(KEY_ID, KEY_PASSWORD).getEncoded());
    }

    /** the MAC fails under a wrong store password, and when a stored byte has changed */
    @Test
    public void wrongPasswordOrChangedByteFailsTheMac() throws Exception {
        byte[] stored = store(filled());
        load(stored, "storepasS".toCharArray(), false);
        // ISO-8859-1 maps each byte to exactly one char, so indexOf yields a byte offset into the
        // stored form. The alias appears there as plain text.
        String text = new String(stored, "ISO-8859-1");
        // Changing 'o' to 'O' at the start of the stored alias must make the MAC fail even with
        // the right password.
        stored[text.indexOf("other root")] = 'O';
        load(stored, STORE_PASSWORD, false);
    }

    /** removed entries are gone from every index, also after store and load; the others stay */
    @Test
    public void removedEntriesAreGone() throws Exception {
        EnhancedKeyStore store = filled();
        assertTrue(store.remove("other root"));
        // The private key entry is removed by issuer and serial, and it must also disappear from
        // the alias and key-identifier lookups. Only the secret key remains.
        assertTrue(store.removePrivateKey(issuerAndSerial(ee)));
        EnhancedKeyStore loaded = load(store(store), STORE_PASSWORD, true);
        assertEquals(1, loaded.getSize());
        assertFalse(loaded.containsAlias("other root"));
        assertNull(loaded.getCertificate(issuerAndSerial(other)));
        assertNull(loaded.getCertificate(TBMKeyStore.getSubjectKeyIdentifier(other)));
        assertNull(loaded.getPrivateKey("me", KEY_PASSWORD));
        assertNull(loaded.getCertChain(TBMKeyStore.getSubjectKeyIdentifier(ee)));
        assertArrayEquals(secret.getEncoded(), loaded.getSecretKey(KEY_ID, KEY_PASSWORD).getEncoded());
    }

    /** two secret keys whose ids differ only in octets that are no valid text are both kept and both found */
    @Test
    public void binaryKeyIdsStayApart() throws Exception {
        EnhancedKeyStore store = filled();
        SecretKey second = new SecretKeySpec(Hex.parseHexaString("ffeeddccbbaa99887766554433221100"), "SEED");
        // Each id is a single byte with the high bit set, which is not a complete UTF-8 character.
        // The lookup for 0x81 must return the second key, not the first.
        assertTrue(store.add(secret, new byte[] { (byte) 0x80 }, pbes2(), KEY_PASSWORD, "first"));
        assertTrue(store.add(second, new byte[] { (byte) 0x81 }, pbes2(), KEY_PASSWORD, "second"));
        assertArrayEquals(second.getEncoded(),
                store.getSecretKey(new byte[] { (byte) 0x81 }, KEY_PASSWORD).getEncoded());
    }

    /** a chain without the issuing CA keeps the key's own certificate and stores; the unrelated root is left out */
    @Test
    public void chainWithoutIssuerStores() throws Exception {
        EnhancedKeyStore store = EnhancedKeyStore.getInstance("LordaraKeyStore", LordaraProvider.NAME);
        // The end entity's issuer is not in the chain, and the other root did not issue it. The
        // loaded chain therefore holds the end-entity certificate alone.
        assertTrue(store.add(key, new Certificate[] { ee, other }, pbes2(), KEY_PASSWORD, "me"));
        Certificate[] chain = load(store(store), STORE_PASSWORD, true).getCertChain(issuerAndSerial(ee));
        assertEquals(1, chain.length);
        assertArrayEquals(ee.getEncoded(), chain[0].getEncoded());
    }
}
