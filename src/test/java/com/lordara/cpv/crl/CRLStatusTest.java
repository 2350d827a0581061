/*
 * Checks certificate status through the "CRL" and "EnhancedCRL" status managers against CRLs
 * served over HTTP and LDAP. One fixture CA, one path-to-bytes map behind the HTTP server, and one
 * directory are shared by the class. Each test uses its own paths, entry names and serials, so the
 * tests do not depend on each other's data. valid() fetches a manager by name, sets the
 * certificate and returns isValid(): false for a revoked certificate, with
 * UndeterminedCertStatusException when no usable CRL is found. The store configuration is written
 * and installed once before any test runs.
 */
package com.lordara.cpv.crl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.CRLs;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.io.FileWriter;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CRL status of certificates through CertStatusManager "CRL" and "EnhancedCRL", with the CRLs served over
 * HTTP and LDAP on 127.0.0.1 and kept in a CRL store in a temporary folder. CRLStoreManager is a singleton that
 * keeps the first configuration it is given in the JVM, so nothing here depends on which store folder it uses.
 */
public class CRLStatusTest {

    /**
     * A class rule, so the folder and the store path inside it last for the whole class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static CRLFixtures f;
    /**
     * Read by the HTTP handler on each request, so tests publish or withdraw a CRL by changing
     * this map.
     */
    static Map files = new HashMap();
    static HttpServer http;
    static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void start() throws Exception {
        // Registered before CRLFixtures is built, because the fixtures parse certificates through
        // this provider.
        new LordaraProvider(false, false);
        f = new CRLFixtures();
        http = CRLFixtures.http(files);
        ldap = CRLFixtures.ldap();
        File conf = tmp.newFile("StoreManager.properties");
        FileWriter w = new FileWriter(conf);
        // The store folder is written with forward slashes, whatever the platform separator.
        w.write("crl.store.path=" + tmp.newFolder("crls").getPath().replace('\\', '/') + "\nmemory.cache.use=false\n");
        w.close();
        // Installed before any status check, since the store manager keeps the first configuration
        // it is given.
        CRLManager.setStoreManagerConfigPath(conf.getPath());
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
        ldap.shutDown(true);
    }

    static String url(String path) {
        // The port comes from the running server, which listens on an ephemeral port.
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    static boolean valid(String alg, CertStatusManagerParameters params, X509Certificate cert) throws Exception {
        CertStatusManager m = CertStatusManager.getInstance(alg, params);
        m.setCertificate(cert);
        return m.isValid();
    }

    @Test
    public void goodAndRevokedWithReason() throws Exception {
        // Serial 100 is revoked with reason 1, serial 101 is listed with no reason, and 102 is not
        // listed.
        files.put("/status.crl", f.crl(f.caKey, 1, -1, null, new long[] {100, 101}, new int[] {1, -1}));
        X509Certificate good = f.user(102, new String[] {url("/status.crl")}, null);
        X509Certificate revoked = f.user(100, new String[] {url("/status.crl")}, null);
        assertTrue(valid("CRL", new CRLCertStatusManagerParameters(), good));
        assertFalse(valid("CRL", new CRLCertStatusManagerParameters(), revoked));

        CRLChecker checker = new CRLChecker(revoked);
        // The expected status is 1 for serial 100 (listed with a reason) and 0 for serial 101
        // (listed without one).
        assertEquals(1, checker.getCertStatus());
        // Serial 100 is entry 0, so its date is exactly the fixtures' base revocation date.
        assertEquals(new Date(1700000000000L), checker.getRevokeDate());
        assertEquals(0, new CRLChecker(f.user(101, new String[] {url("/status.crl")}, null)).getCertStatus());
    }

    @Test
    public void deltaCRLRevokesAndReleases() throws Exception {
        // Base CRL 5 puts 201 on hold (reason 6) and points to the delta. Delta 6 on base 5
        // revokes 200 (reason 3) and removes 201 (reason 8, removeFromCRL).
        files.put("/base.crl", f.crl(f.caKey, 5, -1, url("/delta.crl"), new long[] {201}, new int[] {6}));
        files.put("/delta.crl", f.crl(f.caKey, 6, 5, null, new long[] {200, 201}, new int[] {3, 8}));
        X509Certificate revokedInDelta = f.user(200, new String[] {url("/base.crl")}, null);
        X509Certificate releasedInDelta = f.user(201, new String[] {url("/base.crl")}, null);
        EnhancedCRLCertStatusManagerParameters delta = new EnhancedCRLCertStatusManagerParameters();
        delta.setUseDeltaCRL(true);
        // With the delta, 200 is revoked and 201 released; with the base alone, the results below
        // are the reverse.
        assertFalse(valid("EnhancedCRL", delta, revokedInDelta));
        assertTrue(valid("EnhancedCRL", delta, releasedInDelta));
        EnhancedCRLCertStatusManagerParameters base = new EnhancedCRLCertStatusManagerParameters();
        assertTrue(valid("EnhancedCRL", base, revokedInDelta));
        assertFalse(valid("EnhancedCRL", base, releasedInDelta));
    }

    @Test
    public void baseCRLIsUsedWhenItsDeltaCRLCannotBeFetched() throws Exception {
        // The freshest URL is never put in the map, so the delta fetch gets a 404 and the base
        // alone must still report 220 revoked.
        files.put("/nodelta.crl", f.crl(f.caKey, 5, -1, url("/gone-delta.crl"), new long[] {220}, new int[] {1}));
        EnhancedCRLCertStatusManagerParameters delta = new EnhancedCRLCertStatusManagerParameters();
        delta.setUseDeltaCRL(true);
        assertFalse(valid("EnhancedCRL", delta, f.user(220, new String[] {url("/nodelta.crl")}, null)));
    }

    /** An LDAP entry cn=name,o=Lordara holding a CRL and a delta CRL; returns its URL. */
    static String ldapEntry(String name, byte[] crl, byte[] delta) throws Exception {
        String dn = "cn=" + name + ",o=Lordara";
        // Adding an existing DN fails, so each call needs a new name.
        ldap.add("dn: " + dn, "objectClass: top", "objectClass: cRLDistributionPoint", "cn: " + name);
        ldap.modify(dn, new Modification[] {
            new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", crl),
            new Modification(ModificationType.REPLACE, "deltaRevocationList;binary", delta)});
        return "ldap://127.0.0.1:" + ldap.getListenPort() + "/" + dn;
    }

    @Test
    public void deltaCRLBesideTheBaseIsUsedOnlyWhenItMatches() throws Exception {
        byte[] base = f.crl(f.caKey, 5, -1, null, new long[0], new int[0]);
        // The delta names base 5, which matches the base CRL number 5. The stale one names base 6,
        // so it is expected to be ignored and 211 stays valid.
        String matching = ldapEntry("Delta", base, f.crl(f.caKey, 6, 5, null, new long[] {210}, new int[] {3}));
        String stale = ldapEntry("Stale", base, f.crl(f.caKey, 7, 6, null, new long[] {211}, new int[] {3}));
        EnhancedCRLCertStatusManagerParameters delta = new EnhancedCRLCertStatusManagerParameters();
        delta.setUseDeltaCRL(true);
        assertFalse(valid("EnhancedCRL", delta, f.user(210, new String[] {matching}, null)));
        assertTrue(valid("EnhancedCRL", delta, f.user(211, new String[] {stale}, null)));
    }

    @Test
    public void directoryNameDistributionPointOnTheDefaultDirectory() throws Exception {
        // Puts a CRL revoking 300 (reason 5) on the fixture directory's CA entry.
        ldap.modify("cn=CA,o=Lordara", new Modification(ModificationType.REPLACE, "certificateRevocationList;binary",
            f.crl(f.caKey, 1, -1, null, new long[] {300}, new int[] {5})));
        EnhancedCRLCertStatusManagerParameters params = new EnhancedCRLCertStatusManagerParameters();
        // A directoryName distribution point carries no host, so the default directory URL
        // supplies the server.
        params.setDefaultDirectoryServerUrl("ldap://127.0.0.1:" + ldap.getListenPort());
        assertFalse(valid("EnhancedCRL", params, f.user(300, new String[] {"dn:" + CRLFixtures.CA_DN}, null)));
        assertTrue(valid("EnhancedCRL", params, f.user(301, new String[] {"dn:" + CRLFixtures.CA_DN}, null)));
    }

    @Test
    public void userDefinedCRLsInsteadOfTheDistributionPoints() throws Exception {
        CRLs crls = new CRLs();
        // Two user-supplied CRLs, number 2 revoking 700 and number 1 revoking nothing. /none.crl
        // is never served, so a false result means these CRLs were consulted.
        crls.add(CRLFixtures.read(f.crl(f.caKey, 2, -1, null, new long[] {700}, new int[] {1})));
        crls.add(CRLFixtures.read(f.crl(f.caKey, 1, -1, null, new long[0], new int[0])));
        CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
        params.setUseUserDefinedCRL(true);
        params.setUserDefinedCompleteCRLs(crls);
        assertFalse(valid("CRL", params, f.user(700, new String[] {url("/none.crl")}, null)));
    }

    @Test
    public void storedCRLIsUsedWhenTheServerIsGone() throws Exception {
        files.put("/stored.crl", f.crl(f.caKey, 1, -1, null, new long[] {400}, new int[] {4}));
        X509Certificate cert = f.user(400, new String[] {url("/stored.crl")}, null);
        // The first call fetches the CRL and stores it. After the map entry is removed, the second
        // call must still report revoked from the store. A serial whose CRL was never fetched has
        // no stored answer and throws.
        assertFalse(valid("CRL", new CRLCertStatusManagerParameters(), cert));
        files.remove("/stored.crl");
        assertFalse(valid("CRL", new CRLCertStatusManagerParameters(), cert));
        try {
            valid("CRL", new CRLCertStatusManagerParameters(), f.user(401, new String[] {url("/none.crl")}, null));
            fail("status without a CRL");
        } catch (UndeterminedCertStatusException expected) {
        }
    }

    @Test
    public void crlSignatureIsVerifiedWithTheIssuerCertificate() throws Exception {
        files.put("/signed.crl", f.crl(f.caKey, 1, -1, null, new long[] {500}, new int[] {1}));
        // Names the CA as issuer but is signed with otherKey, so its signature fails against the
        // CA certificate.
        files.put("/forged.crl", f.crl(f.otherKey, 1, -1, null, new long[] {501}, new int[] {1}));
        DefaultTrustManagerParameters trust = new DefaultTrustManagerParameters();
        trust.addTrustCert(f.ca);
        EnhancedCRLCertStatusManagerParameters params = new EnhancedCRLCertStatusManagerParameters();
        params.setVerifyCRL(true);
        // CRL issuers are looked up in a trust store holding only the fixture CA.
        params.setCrlIssuerManager(TrustManager.getInstance("Default", trust));
        assertFalse(valid("EnhancedCRL", params, f.user(500, new String[] {url("/signed.crl")}, null)));
        try {
            // A CRL whose signature fails is not used, which leaves the status undetermined.
            valid("EnhancedCRL", params, f.user(501, new String[] {url("/forged.crl")}, null));
            fail("a CRL with a bad signature was used");
        } catch (UndeterminedCertStatusException expected) {
        }
    }

    /**
     * Builds a two-certificate path (user, then CA) with the CRL status manager as checker, so
     * validation consults the distribution point.
     */
    static void validate(X509Certificate cert) throws Exception {
        DefaultTrustManagerParameters trust = new DefaultTrustManagerParameters();
        trust.addTrustCert(f.ca);
        DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
        params.addCert(cert);
        params.addCert(f.ca);
        params.setTrustManager(TrustManager.getInstance("Default", trust));
        params.setCertStatusChecker(CertStatusManager.getInstance("CRL", new CRLCertStatusManagerParameters()));
        new CertPathValidator(CertPathBuilder.getInstance("Default").build(params)).validate();
    }

    @Test
    public void pathWithARevokedCertificateFailsValidation() throws Exception {
        files.put("/path.crl", f.crl(f.caKey, 1, -1, null, new long[] {600}, new int[] {1}));
        // Serial 601 is not listed and validates; serial 600 must raise CertRevokedException.
        validate(f.user(601, new String[] {url("/path.crl")}, null));
        try {
            validate(f.user(600, new String[] {url("/path.crl")}, null));
            fail("a revoked certificate passed path validation");
        } catch (CertRevokedException expected) {
        }
    }
}
