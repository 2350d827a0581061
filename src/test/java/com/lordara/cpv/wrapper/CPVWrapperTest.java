package com.lordara.cpv.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.core.exception.INICoreException;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.provider.crypto.LordaraProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Configuration-driven validation: certificates made by make-pki.sh whose CRL is served over HTTP on 127.0.0.1.
 */
public class CPVWrapperTest {

    static File dir;
    static HttpServer server;
    static X509Certificate good, revoked;
    static String store;

    @BeforeClass
    public static void pki() throws Exception {
        if (Security.getProvider("Lordara") == null) {
            Security.addProvider(new LordaraProvider(false, false));
        }
        dir = Files.createTempDirectory("cpvwrapper").toFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = Files.readAllBytes(new File(dir, ex.getRequestURI().getPath()).toPath());
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Process p = new ProcessBuilder("bash", new File(CPVWrapperTest.class.getResource("make-pki.sh").toURI()).getPath(),
                dir.getPath(), String.valueOf(server.getAddress().getPort())).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        while (in.read() != -1) {
        }
        assertEquals(0, p.waitFor());
        good = cert("good.pem");
        revoked = cert("revoked.pem");
        store = write("StoreManager.properties", "CRLStorePath=" + new File(dir, "crls") + "\n");
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static X509Certificate cert(String name) throws Exception {
        FileInputStream in = new FileInputStream(new File(dir, name));
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", "Lordara").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    static String write(String name, String text) throws IOException {
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("ISO-8859-1"));
        out.close();
        return f.getPath();
    }

    static String trusting(String name, String certFile) throws IOException {
        return write(name, "TrustCerts=" + new File(dir, certFile).getPath().replace('\\', '/') + "\nVerifyCRL=true\n");
    }

    @Test
    public void goodCertificateValidatesRevokedDoesNot() throws Exception {
        String cfg = trusting("cpv.properties", "ca.pem");
        assertTrue(x509CertificateInfo.validate(good, cfg, store));
        try {
            x509CertificateInfo.validate(revoked, cfg, store);
            fail("revoked certificate validated");
        } catch (INICoreException e) {
        }
        try {
            CPVWrapper.getInstance(cfg, store).validate(revoked);
            fail("revoked certificate validated");
        } catch (CertRevokedException e) {
        }
    }

    @Test
    public void checkCertStatusWithCRL() throws Exception {
        String[] crl = new String[] { "CRL" };
        String[] stores = new String[] { store };
        Hashtable ret = x509CertificateInfo.checkCertStatus(null, crl, stores, null, good, "127.0.0.1", null, null);
        assertEquals("000", ret.get("RETURN_CODE"));
        ret = x509CertificateInfo.checkCertStatus(null, crl, stores, null, revoked, "127.0.0.1", null, null);
        assertEquals("938", ret.get("RETURN_CODE"));
    }

    /** CRLs given in the configuration: the other CA's CRL cannot list the certificate, wherever it stands. */
    @Test
    public void givenCRLOfAnotherIssuerDoesNotDecide() throws Exception {
        String d = dir.getPath().replace('\\', '/') + "/";
        String[] lists = new String[] { d + "ca.crl," + d + "other.crl", d + "other.crl," + d + "ca.crl", d + "other.crl" };
        for (int i = 0; i < lists.length; i++) {
            String cfg = write("crls" + i + ".properties",
                    "TrustCerts=" + d + "ca.pem," + d + "other.pem\nVerifyCRL=true\nCRLs=" + lists[i] + "\n");
            try {
                CPVWrapper.getInstance(cfg, store).validate(revoked);
                fail(lists[i] + ": revoked certificate validated");
            } catch (CertRevokedException e) {
                assertTrue(lists[i], i < 2);
            } catch (UndeterminedCertStatusException e) {
                assertEquals(lists[i], 2, i);
            }
        }
    }

    @Test
    public void changedConfigurationTakesEffect() throws Exception {
        String cfg = trusting("reload.properties", "other.pem");
        try {
            x509CertificateInfo.validate(good, cfg, store);
            fail("validated against a CA that did not issue it");
        } catch (INICoreException e) {
        }
        long before = new File(cfg).lastModified();
        trusting("reload.properties", "ca.pem");
        new File(cfg).setLastModified(before + 2000);
        assertTrue(x509CertificateInfo.validate(good, cfg, store));
    }

    @Test
    public void unknownTrustManagerIsRefused() throws Exception {
        Properties props = new Properties();
        props.setProperty("TrustManager", "X500");
        try {
            new CPVWrapper(props, store);
            fail("unknown trust manager accepted");
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
