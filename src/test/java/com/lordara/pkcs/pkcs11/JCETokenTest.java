/*
 * Builds a PKCS#12 key store from the signer's PEM certificate and PKCS#8 key. It then writes an
 * XML file that names this store and BouncyCastle for each JCA service, and opens that file as a
 * Device. The tests check that the store's entry appears as one certificate and one RSA private
 * key, and that signing, verifying and random generation work through raw module calls. They also
 * check that a wrong PIN fails without spoiling a later correct login, and that an unknown handle
 * is refused. The files are made once for the class; the providers the token registers are removed
 * afterwards.
 */
package com.lordara.pkcs.pkcs11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.pkcs.pkcs11.data.CK_ATTRIBUTE;
import com.lordara.pkcs.pkcs11.objects.PKCS11Object;
import com.lordara.pkcs.pkcs11.objects.PrivateKey;
import com.lordara.pkcs.pkcs11.objects.RSAPrivateKey;
import com.lordara.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import com.lordara.pki.pkcs12.LordaraPKCS12Provider;
import com.lordara.provider.crypto.LordaraProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JCE software token: Device.getInstance on an XML file naming a PKCS#12 key store
 * (made here with the signer's key and certificate) and the providers.
 */
public class JCETokenTest {

    /**
     * Resource folder that holds signer.pem and signer.p8, the certificate and the PKCS#8 key of
     * the signer.
     */
    static final String DIR = "/com/lordara/pkcs/pkcs7/";
    /**
     * One value serves as key entry password, key store password and token login PIN, so logging
     * in with it opens the store.
     */
    static final String PIN = "pw1234";
    /**
     * Class name written into the XML as the provider of every JCA service the token uses.
     */
    static final String BC = "org.bouncycastle.jce.provider.BouncyCastleProvider";

    /**
     * A class rule, so the .p12 and .xml files made in makeToken outlive each test and are shared
     * by all of them.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set once by makeToken and read by every test; xml is the path of the token description
     * passed to Device.getInstance.
     */
    static X509Certificate cert;
    static String xml;

    @BeforeClass
    public static void makeToken() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                JCETokenTest.class.getResourceAsStream(DIR + "signer.pem"));
        java.security.PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Files.readAllBytes(Paths.get(JCETokenTest.class.getResource(DIR + "signer.p8").toURI()))));
        // load(null, null) starts an empty in-memory store, which must happen before the entry can
        // be added.
        KeyStore ks = KeyStore.getInstance("PKCS12", new LordaraPKCS12Provider());
        ks.load(null, null);
        // This single entry, with its one-certificate chain, is all the token later exposes: one
        // certificate and one private key object.
        ks.setKeyEntry("User", key, PIN.toCharArray(), new Certificate[] { cert });
        File p12 = tmp.newFile("token.p12");
        FileOutputStream out = new FileOutputStream(p12);
        ks.store(out, PIN.toCharArray());
        out.close();

        xml = tmp.newFile("token.xml").getPath();
        FileWriter w = new FileWriter(xml);
        // One token in slot 1, backed by the store file; the token label read in the first test is
        // the store's file name, token.p12.
        w.write("<pkcs11><token-manager><token><slot>1</slot>"
                + "<key-store provider=\"" + LordaraPKCS12Provider.class.getName() + "\" path=\"" + p12.getPath()
                + "\" algorithm=\"PKCS12\"/><signature provider=\"" + BC + "\"/><message-digest provider=\"" + BC
                + "\"/><key-pair-generator provider=\"" + BC + "\"/><cipher provider=\"" + BC
                + "\"/><key-generator provider=\"" + BC + "\"/><secure-random provider=\"" + BC + "\"/>"
                + "</token></token-manager><session-manager/></pkcs11>");
        w.close();
    }

    @AfterClass
    public static void removeProviders() {
        // the token registers its providers; the other tests run without them
        Security.removeProvider(LordaraPKCS12Provider.NAME);
        Security.removeProvider("BC");
    }

    /**
     * Each call builds a fresh Device from the XML and opens a session on the first slot that
     * holds a token; callers log in themselves.
     */
    static Session session() throws Exception {
        Device device = Device.getInstance(xml);
        device.initialize(true);
        return device.getSlotList(true)[0].getToken().openSession(true, true);
    }

    /**
     * Runs the search in the order the session needs: init, one fetch of at most 10 objects, then
     * final.
     */
    static PKCS11Object[] find(Session s, PKCS11Object template) throws Exception {
        s.findObjectsInit(template);
        PKCS11Object[] found = s.findObjects(10);
        s.findObjectsFinal();
        return found;
    }

    @Test
    public void sessionSignsWithTheKeyStoresKey() throws Exception {
        Device device = Device.getInstance(xml);
        device.initialize(true);
        assertEquals("Lordara", device.getInfo().getManufacturerID().trim());
        Slot[] slots = device.getSlotList(true);
        assertEquals(1, slots.length);
        assertEquals(1L, slots[0].getSlotID());
        Token token = slots[0].getToken();
        assertEquals("token.p12", token.getTokenInfo().getLabel().trim());
        Session s = token.openSession(true, true);
        // The store is loaded with the PIN at login, as the wrong-PIN tests show, so objects are
        // only searched for after this call.
        s.login(1L, PIN.getBytes());

        // the key store's entry as objects built from the JCA key and certificate
        PKCS11Object[] certs = find(s, new X509PublicKeyCertificate());
        assertEquals(1, certs.length);
        // The certificate object must give back exactly the DER of the certificate put into the
        // store.
        assertArrayEquals(cert.getEncoded(), ((X509PublicKeyCertificate) certs[0]).getAsX509Certificate().getEncoded());
        PKCS11Object[] keys = find(s, new PrivateKey());
        assertEquals(1, keys.length);
        assertTrue(keys[0] instanceof RSAPrivateKey);
        long key = keys[0].getObjectHandle();
        PKCS11 module = device.getModule();
        // The private key object's modulus must equal the modulus of the certificate's public key,
        // which ties the token key to the certificate.
        CK_ATTRIBUTE[] modulus = module.C_GetAttributeValue(s.sessionID, key, new long[] { 0x120L }); // CKA_MODULUS
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), modulus[0].getBigInteger());

        byte[] data = "data to sign".getBytes();
        module.C_SignInit(s.sessionID, Mechanism.SHA256_RSA_PKCS.toCK_MECHANISM(), key);
        byte[] sig = module.C_Sign(s.sessionID, data, 0, data.length);
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(cert.getPublicKey());
        v.update(data);
        assertTrue(v.verify(sig));
        // The verifier is initialized again before the second check; the signature over "data to
        // sign" must fail for text with one changed letter.
        v.initVerify(cert.getPublicKey());
        v.update("data to sigN".getBytes());
        assertFalse(v.verify(sig));
        module.C_VerifyInit(s.sessionID, Mechanism.SHA256_RSA_PKCS.toCK_MECHANISM(), key);
        assertTrue(module.C_Verify(s.sessionID, data, 0, data.length, sig, 0, sig.length));

        // Two 32-byte draws from the token must differ.
        byte[] r1 = new byte[32], r2 = new byte[32];
        module.C_GenerateRandom(s.sessionID, r1);
        module.C_GenerateRandom(s.sessionID, r2);
        assertFalse(Arrays.equals(r1, r2));
        s.close();
    }

    @Test
    public void aWrongPinIsRefusedAndTheRightOneStillOpensTheToken() throws Exception {
        Session s = session();
        try {
            s.login(1L, "pw9999".getBytes());
            fail("logged in with a wrong PIN");
        } catch (PKCS11Exception ex) {
            // the key store's refusal as text (JCETokenManager.initToken), no CKR code
            assertEquals(-1L, ex.getErrorCode());
        }
        // The refused login leaves the session usable: the right PIN then loads the store and the
        // key is found.
        s.login(1L, PIN.getBytes());
        assertEquals(1, find(s, new PrivateKey()).length);
    }

    @Test
    public void finalizeAfterAWrongPinKeepsTheKeyStoreFile() throws Exception {
        Session s = session();
        try {
            s.login(1L, "pw9999".getBytes());
            fail("logged in with a wrong PIN");
        } catch (PKCS11Exception ex) {
            // the key store stays unloaded
        }
        try {
            // Finalizing after a refused login must leave the store file as it was; an error from
            // this call is tolerated.
            s.module.C_Finalize();
        } catch (PKCS11Exception ex) {
            // an unloaded key store can't be written
        }
        // A fresh device reads the same file, so finding the key again shows the file still holds
        // its entry.
        s = session();
        s.login(1L, PIN.getBytes());
        assertEquals(1, find(s, new PrivateKey()).length);
    }

    @Test
    public void aMissingObjectIsNotFound() throws Exception {
        Session s = session();
        s.login(1L, PIN.getBytes());
        PrivateKey other = new PrivateKey();
        other.setLabel("nobody");
        // A label that no object carries gives an empty array, not an error.
        assertEquals(0, find(s, other).length);
        try {
            // Handle 99 was never handed out, so reading its label fails, and the exception
            // message is the name of the standard error.
            s.module.C_GetAttributeValue(s.sessionID, 99L, new long[] { 0x3L });
            fail("read an object the token doesn't hold");
        } catch (PKCS11Exception ex) {
            assertEquals("CKR_OBJECT_HANDLE_INVALID", ex.getMessage());
        }
    }
}
