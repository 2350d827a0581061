/*
 * Tests the provider's X.509 CertificateFactory and its certificate and CRL classes against the
 * JDK's SUN factory reading the same bytes. Resource files are read in PEM or DER, compared field
 * by field and verified with the right and the wrong key. Certificates and CRLs are also built
 * with X509CertImpl and X509CRLImpl, signed, and checked by the JDK. Both factories are set once
 * in @BeforeClass. An RSA pair, made on first use by rsa(), is shared by later tests. The helper
 * signed builds, signs, re-reads and then damages a certificate.
 */
package com.lordara.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CRLReason;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.SubjectAltName;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates and CRLs through CertificateFactory "X.509" of the Lordara provider,
 * checked against what the JDK's own factory reads from the same bytes.
 * The files under com/lordara/x509 were made with openssl (ca, crl2pkcs7).
 */
public class X509CertificateFactoryTest {

    /**
     * Both factories are shared by every test; ours is the provider's, jdk is SUN's, and each test
     * reads the same bytes through both.
     */
    static CertificateFactory ours;
    static CertificateFactory jdk;

    @BeforeClass
    public static void provider() throws Exception {
        new LordaraProvider(false, false);
        ours = CertificateFactory.getInstance("X.509", LordaraProvider.NAME);
        jdk = CertificateFactory.getInstance("X.509", "SUN");
    }

    /**
     * getResourceAsStream resolves the name relative to this class's package; the loop copies
     * 4096-byte chunks until read returns -1.
     */
    static byte[] read(String name) throws Exception {
        InputStream in = X509CertificateFactoryTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
            out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    static X509Certificate cert(CertificateFactory f, byte[] b) throws Exception {
        // The same call takes PEM or DER; both forms are tested below.
        return (X509Certificate) f.generateCertificate(new ByteArrayInputStream(b));
    }

    static X509CRL crl(CertificateFactory f, byte[] b) throws Exception {
        return (X509CRL) f.generateCRL(new ByteArrayInputStream(b));
    }

    /**
     * The standard X.509 extensions compared one by one, among them key identifiers, subject
     * alternative names, authority information access and certificate policies.
     */
    static final String[] EXTS = {"2.5.29.19", "2.5.29.15", "2.5.29.37", "2.5.29.14", "2.5.29.35", "2.5.29.17",
        "1.3.6.1.5.5.7.1.1", "2.5.29.31", "2.5.29.32"};

    /**
     * Compares the whole encoding and also every parsed field, so a wrong decode is caught even
     * when the bytes match. An extension absent from both returns null twice, which
     * assertArrayEquals accepts.
     */
    static void assertSameCertificate(X509Certificate want, X509Certificate got) throws Exception {
        assertArrayEquals(want.getEncoded(), got.getEncoded());
        assertArrayEquals(want.getTBSCertificate(), got.getTBSCertificate());
        assertEquals(want.getVersion(), got.getVersion());
        assertEquals(want.getSerialNumber(), got.getSerialNumber());
        assertEquals(want.getIssuerX500Principal(), got.getIssuerX500Principal());
        assertEquals(want.getSubjectX500Principal(), got.getSubjectX500Principal());
        assertEquals(want.getNotBefore(), got.getNotBefore());
        assertEquals(want.getNotAfter(), got.getNotAfter());
        assertEquals(want.getSigAlgOID(), got.getSigAlgOID());
        assertArrayEquals(want.getSignature(), got.getSignature());
        assertArrayEquals(want.getPublicKey().getEncoded(), got.getPublicKey().getEncoded());
        assertArrayEquals(want.getKeyUsage(), got.getKeyUsage());
        assertEquals(want.getBasicConstraints(), got.getBasicConstraints());
        assertEquals(want.getCriticalExtensionOIDs(), got.getCriticalExtensionOIDs());
        assertEquals(want.getNonCriticalExtensionOIDs(), got.getNonCriticalExtensionOIDs());
        for (int i = 0; i < EXTS.length; i++)
            assertArrayEquals(EXTS[i], want.getExtensionValue(EXTS[i]), got.getExtensionValue(EXTS[i]));
    }

    @Test
    public void readsOpensslCertificatesLikeTheJdkAndVerifiesThem() throws Exception {
        byte[] caPem = read("ca.pem"), eePem = read("ee.pem");
        X509Certificate ca = cert(ours, caPem), ee = cert(ours, eePem);
        X509Certificate jdkCa = cert(jdk, caPem), jdkEe = cert(jdk, eePem);
        // The factory returns the provider's X509CertImpl, so the casts below hold.
        assertTrue(ee instanceof X509CertImpl);
        assertSameCertificate(jdkCa, ca);
        assertSameCertificate(jdkEe, ee);
        // The JDK's DER encoding fed back through ours must give the same certificate as the PEM
        // input.
        assertSameCertificate(jdkEe, cert(ours, jdkEe.getEncoded()));    // DER

        // The CA certificate is checked with the JDK's copy of its own key, and the end-entity
        // certificate with the CA's key.
        ca.verify(jdkCa.getPublicKey());
        ee.verify(ca.getPublicKey());
        try {
            // The end-entity key did not sign its own certificate; either exception type counts as
            // a refusal.
            ee.verify(ee.getPublicKey());
            fail("verified with the wrong key");
        } catch (CertificateException expected) {
        } catch (SignatureException expected) {
        }

        X509CertImpl impl = (X509CertImpl) ee;
        assertTrue(((X509CertImpl) ca).isSelfSigned());
        assertFalse(impl.isSelfSigned());
        SubjectAltName san = impl.getSubjectAltName();
        assertEquals(4, san.size());
        assertEquals("www.example.com", san.elementAt(0).toString());
        assertNull(((X509CertImpl) ca).getSubjectAltName());
        // Parsed from the raw extension value; get returns the names listed for the given access
        // method, and the first is a URI.
        GeneralName[] ocsp = new AuthorityInfoAccess(ee.getExtensionValue("1.3.6.1.5.5.7.1.1"))
            .get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
        assertEquals("http://127.0.0.1/ocsp", ocsp[0].toString());
        // indexOf greater than 0 requires "X509v3" to appear after the start of the text.
        assertTrue(ee.toString().indexOf("X509v3") > 0);
    }

    @Test
    public void readsOpensslCrlLikeTheJdkAndChecksRevocation() throws Exception {
        byte[] der = read("ca.crl");
        X509Certificate ca = cert(ours, read("ca.pem")), ee = cert(ours, read("ee.pem"));
        X509CRL jdkCrl = crl(jdk, der);
        // The DER CRL is wrapped in PEM here, so both forms go through ours and must give back the
        // same DER.
        String pem = "-----BEGIN X509 CRL-----\n"
            + new String(Base64Util.encode(der, true)) + "\n-----END X509 CRL-----\n";
        X509CRL[] crls = {crl(ours, der), crl(ours, pem.getBytes())};
        for (int i = 0; i < crls.length; i++) {
            X509CRL c = crls[i];
            assertArrayEquals(der, c.getEncoded());
            assertArrayEquals(jdkCrl.getTBSCertList(), c.getTBSCertList());
            assertEquals(jdkCrl.getIssuerX500Principal(), c.getIssuerX500Principal());
            assertEquals(jdkCrl.getThisUpdate(), c.getThisUpdate());
            assertEquals(jdkCrl.getNextUpdate(), c.getNextUpdate());
            assertArrayEquals(jdkCrl.getExtensionValue("2.5.29.20"), c.getExtensionValue("2.5.29.20"));
            // Both CRLs are looked up with the end-entity serial number, so both must list it.
            X509CRLEntry want = jdkCrl.getRevokedCertificate(ee.getSerialNumber());
            X509CRLEntry got = c.getRevokedCertificate(ee.getSerialNumber());
            assertEquals(want.getRevocationDate(), got.getRevocationDate());
            assertArrayEquals(want.getExtensionValue("2.5.29.21"), got.getExtensionValue("2.5.29.21"));
            // Reason code 1, the same value CRLReason.KEY_COMPROMISE yields in the last test.
            assertEquals(1, new CRLReason(got.getExtensionValue("2.5.29.21")).getCRLReason());
            assertTrue(c.isRevoked(ee));
            // A certificate object from the JDK's factory must be found too, so isRevoked cannot
            // depend on the provider's certificate class.
            assertTrue(c.isRevoked(cert(jdk, ee.getEncoded())));
            // The CA's own serial is not in the CRL.
            assertFalse(c.isRevoked(ca));
            c.verify(ca.getPublicKey());
        }
        try {
            // The CRL was signed by the CA, so the end-entity key must fail, with either exception
            // type.
            crls[0].verify(ee.getPublicKey());
            fail("verified with the wrong key");
        } catch (CRLException expected) {
        } catch (SignatureException expected) {
        }
    }

    @Test
    public void readsPkcs7CertsOnlyAndCrls() throws Exception {
        // chain.p7b is PEM and holds 2 certificates, compared in order with what the JDK reads.
        Collection certs = ours.generateCertificates(new ByteArrayInputStream(read("chain.p7b")));  // PEM
        Collection want = jdk.generateCertificates(new ByteArrayInputStream(read("chain.p7b")));
        assertEquals(2, certs.size());
        Iterator a = certs.iterator(), b = want.iterator();
        while (a.hasNext())
            assertSameCertificate((X509Certificate) b.next(), (X509Certificate) a.next());
        // crl.p7b is DER; its single CRL must re-encode to exactly the bytes of ca.crl.
        Collection crls = ours.generateCRLs(new ByteArrayInputStream(read("crl.p7b")));            // DER
        assertEquals(1, crls.size());
        assertArrayEquals(read("ca.crl"), ((X509CRL) crls.iterator().next()).getEncoded());
    }

    @Test(expected = CertificateException.class)
    public void refusesPemWithBrokenBody() throws Exception {
        String pem = new String(read("ee.pem"));
        // 40 characters past the end of the header line puts the change inside the Base64 body;
        // '*' replaces one character there and is not a Base64 character.
        int body = pem.indexOf('\n') + 40;
        cert(ours, (pem.substring(0, body) + "*" + pem.substring(body + 1)).getBytes());
    }

    /**
     * Made on first use by rsa() and reused by every later caller.
     */
    static KeyPair rsa;

    static KeyPair keyPair(String alg, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg, LordaraProvider.NAME);
        g.initialize(bits);
        return g.generateKeyPair();
    }

    /**
     * Synchronized so that a single 2048-bit pair is generated and kept even if callers overlap.
     */
    static synchronized KeyPair rsa() throws Exception {
        if (rsa == null)
            rsa = keyPair("RSA", 2048);
        return rsa;
    }

    /** Signs a certificate whose extensions come from properties, reads it back, then breaks a byte of it. */
    static X509CertImpl signed(KeyPair kp, String sigAlg, X509Certificate issuerCert) throws Exception {
        Properties props = new Properties();
        // Each key is "certificate.extension." plus an extension OID. The subject alternative name
        // has "names" with entries .1 and .2, and the two checks after signing expect path length
        // 0 and 2 names.
        props.setProperty("certificate.extension.2.5.29.19", "critical:CA:true,pathlen:0");
        props.setProperty("certificate.extension.2.5.29.15", "critical:digitalSignature,keyCertSign,cRLSign");
        props.setProperty("certificate.extension.2.5.29.17", "names");
        props.setProperty("certificate.extension.2.5.29.17.1", "DNS:ca.example.com");
        props.setProperty("certificate.extension.2.5.29.17.2", "IP:127.0.0.1");
        props.setProperty("certificate.extension.2.5.29.37", "1.3.6.1.5.5.7.3.1 1.3.6.1.5.5.7.3.2");
        // The issuer certificate passed to ExtensionFactory supplies this key identifier; the RSA
        // test checks that it matches the issuer's subject key identifier.
        props.setProperty("certificate.extension.2.5.29.35", "keyid");
        X509CertImpl c = new X509CertImpl();
        // Read back by the JDK as the hex value "1234567890".
        c.setSerialNumber(BigInteger.valueOf(0x1234567890L));
        c.setIssuerDN("CN=Lordara Test CA,O=Lordara,C=KR");
        c.setSubjectDN("CN=Lordara Test CA,O=Lordara,C=KR");
        c.setNotBefore(new Date(1700000000000L));
        c.setNotAfter(new Date(2000000000000L));
        c.setPublicKey(kp.getPublic());
        new ExtensionFactory(props, issuerCert).setExtensions(c);
        // Signs with the pair's private key and verifies with its public key; the certificate
        // passed as issuerCert is used only for the extensions.
        c.sign(kp.getPrivate(), new AlgorithmID(sigAlg));
        c.verify(kp.getPublic());

        byte[] der = c.getEncoded();
        X509CertImpl back = (X509CertImpl) cert(ours, der);
        // The re-read copy must encode to the same bytes and verify with the same key.
        assertArrayEquals(der, back.getEncoded());
        back.verify(kp.getPublic());
        assertEquals(0, back.getBasicConstraints());
        assertEquals(2, back.getSubjectAltName().size());

        // The signature is the last field of the DER, so 5 bytes from the end is inside it;
        // flipping one bit must make verification fail.
        der[der.length - 5] ^= 1;                                 // signature
        try {
            cert(ours, der).verify(kp.getPublic());
            fail("verified a changed signature");
        } catch (CertificateException expected) {
        } catch (SignatureException expected) {
        }
        return back;
    }

    @Test
    public void signsRsaCertificateTheJdkVerifies() throws Exception {
        KeyPair kp = rsa();
        X509Certificate issuer = cert(ours, read("ca.pem"));
        X509CertImpl c = signed(kp, "SHA256withRSA", issuer);
        X509Certificate j = cert(jdk, c.getEncoded());
        // The JDK verifies with the key inside the certificate, the pair that signed it.
        j.verify(j.getPublicKey());
        assertEquals("1.2.840.113549.1.1.11", j.getSigAlgOID());
        assertEquals(new BigInteger("1234567890", 16), j.getSerialNumber());
        assertEquals(0, j.getBasicConstraints());
        // Key usage bits 5 and 6 are keyCertSign and cRLSign, set by the properties; bit 1,
        // nonRepudiation, is not.
        assertTrue(j.getKeyUsage()[5] && j.getKeyUsage()[6] && !j.getKeyUsage()[1]);
        assertEquals(2, j.getExtendedKeyUsage().size());
        List names = new ArrayList(j.getSubjectAlternativeNames());
        assertEquals("ca.example.com", ((List) names.get(0)).get(1));
        assertEquals("127.0.0.1", ((List) names.get(1)).get(1));
        // The authority key identifier in the new certificate must equal the subject key
        // identifier of the issuer certificate passed to signed.
        assertArrayEquals(new SubjectKeyIdentifier(issuer.getExtensionValue("2.5.29.14")).getKID(),
            new AuthorityKeyIdentifier(j.getExtensionValue("2.5.29.35")).getKID());
    }

    @Test
    public void reportsOnlyUnknownCriticalExtensionsAsUnsupported() throws Exception {
        X509Certificate ee = cert(ours, read("ee.pem"));
        assertFalse(ee.hasUnsupportedCriticalExtension());
        // A copy rebuilt from the DER, so the extension and signature changes below do not touch
        // ee.
        X509CertImpl c = new X509CertImpl(ee.getEncoded());
        CertificatePolicies cp = new CertificatePolicies(ee.getExtensionValue("2.5.29.32"));
        // Certificate policies is a supported extension, so marking it critical must not be
        // reported as unsupported.
        cp.setCritical(true);
        c.addExtension(cp);
        // Signed again after each change, so the encoding read back holds the new extension.
        c.sign(rsa().getPrivate(), new AlgorithmID("SHA256withRSA"));
        assertFalse(cert(ours, c.getEncoded()).hasUnsupportedCriticalExtension());

        // An extension under an OID neither factory knows, marked critical, must be reported by
        // both the JDK and ours.
        Extension unknown = new Extension();
        unknown.setExtensionID("1.2.3.4");
        unknown.setCritical(true);
        unknown.setExtension(new byte[] {4, 2, 5, 0});
        c.addExtension(unknown);
        c.sign(rsa().getPrivate(), new AlgorithmID("SHA256withRSA"));
        assertTrue(cert(jdk, c.getEncoded()).hasUnsupportedCriticalExtension());
        assertTrue(cert(ours, c.getEncoded()).hasUnsupportedCriticalExtension());

        // The same rule for a CRL and for a CRL entry: the reason extension is supported, and the
        // unknown critical one is reported.
        X509CRLImpl crl = new X509CRLImpl(read("ca.crl"));
        assertFalse(crl.hasUnsupportedCriticalExtension());
        crl.addExtension(unknown);
        assertTrue(crl.hasUnsupportedCriticalExtension());
        X509CRLEntryImpl entry = new X509CRLEntryImpl(BigInteger.ONE, new Date());
        entry.setReason(CRLReason.KEY_COMPROMISE);
        assertFalse(entry.hasUnsupportedCriticalExtension());
        entry.addExtension(unknown);
        assertTrue(entry.hasUnsupportedCriticalExtension());
    }

    @Test
    public void signsKcdsaCertificate() throws Exception {
        // The same build, sign, re-read and damage steps as for RSA, with a 1024-bit KCDSA pair
        // from the provider.
        signed(keyPair("KCDSA", 1024), "SHA1withKCDSA", cert(ours, read("ca.pem")));
    }

    @Test
    public void signsCrlTheJdkVerifiesAndSignsItAgainAfterAChange() throws Exception {
        KeyPair kp = rsa();
        X509CRLImpl crl = new X509CRLImpl();
        crl.setIssuerDN("CN=Lordara Test CA,O=Lordara,C=KR");
        crl.setThisUpdate(new Date(1700000000000L));
        crl.setNextUpdate(new Date(1700086400000L));
        X509CRLEntryImpl entry = new X509CRLEntryImpl(BigInteger.valueOf(7), new Date(1690000000000L));
        entry.setReason(CRLReason.KEY_COMPROMISE);
        crl.add(entry);
        // The first signature covers one entry; the JDK must verify it and see that entry.
        crl.sign(kp.getPrivate(), new AlgorithmID("SHA256withRSA"));
        X509CRL j = crl(jdk, crl.getEncoded());
        j.verify(kp.getPublic());
        assertEquals(1, j.getRevokedCertificates().size());

        crl.add(new X509CRLEntryImpl(BigInteger.valueOf(8), new Date(1690000000000L)));
        // Signing again after adding an entry must re-encode the CRL, so the JDK sees 2 entries
        // and the new signature verifies.
        crl.sign(kp.getPrivate(), new AlgorithmID("SHA256withRSA"));
        j = crl(jdk, crl.getEncoded());
        j.verify(kp.getPublic());
        assertEquals(2, j.getRevokedCertificates().size());
        X509CRL back = crl(ours, crl.getEncoded());
        back.verify(kp.getPublic());
        assertNotNull(back.getRevokedCertificate(BigInteger.valueOf(8)));
        // The reason set on entry 7 before the first signature is still there after the second
        // signature and a re-read by ours.
        assertEquals(1, new CRLReason(back.getRevokedCertificate(BigInteger.valueOf(7))
            .getExtensionValue("2.5.29.21")).getCRLReason());
    }
}
