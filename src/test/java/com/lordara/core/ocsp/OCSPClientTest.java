package com.lordara.core.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.ocsp.extensions.Nonce;
import com.lordara.core.ocsp.net.HttpOCSPRequest;
import com.lordara.core.x509.OCSPHandler;
import com.lordara.provider.crypto.LordaraProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.ocsp.OcspResponder;

/** The OCSP client (OCSPRequest, HttpOCSPRequest, OCSPHandler) against the responder stand-in on 127.0.0.1. */
public class OCSPClientTest {

    static X509Certificate ca, ee1, ee2, ee3;
    static PrivateKey caKey;
    static final Date REVOKED_AT = new Date(1767225600000L); // 2026-01-01T00:00:00Z

    OcspResponder responder;
    String url;

    @BeforeClass
    public static void fixtures() throws Exception {
        if (Security.getProvider(LordaraProvider.NAME) == null) {
            new LordaraProvider(false, false);
        }
        ca = cert("ca.pem");
        ee1 = cert("ee1001.pem");
        ee2 = cert("ee1002.pem");
        ee3 = cert("ee1003.pem");
        caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                Files.readAllBytes(Paths.get(OCSPClientTest.class.getResource("ca.p8").toURI()))));
    }

    static X509Certificate cert(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(OCSPClientTest.class.getResourceAsStream(name));
    }

    @Before
    public void startResponder() throws Exception {
        responder = new OcspResponder(ca, ca, caKey, "SHA256withRSA");
        responder.putGood(new BigInteger("1001", 16));
        responder.putRevoked(new BigInteger("1002", 16), REVOKED_AT, 1); // keyCompromise
        url = "http://127.0.0.1:" + responder.start(0) + "/";
    }

    @After
    public void stopResponder() {
        responder.stop();
    }

    @Test
    public void signedRequestGetsEachCertificatesStatus() throws Exception {
        OCSPRequest req = new OCSPRequest(ee1, ca);
        req.add(ee2, ca);
        req.add(ee3, ca);
        req.sign(ca, caKey, new AlgorithmID("SHA256withRSA"));

        OCSPHandler handler = new OCSPHandler();
        handler.getResponseType(url, req, new OCSPResponse());
        assertArrayEquals(ca.getEncoded(), handler.getCert()[0].getEncoded());

        Enumeration e = handler.getResponse();
        SingleResponse good = (SingleResponse) e.nextElement();
        SingleResponse revoked = (SingleResponse) e.nextElement();
        SingleResponse unknown = (SingleResponse) e.nextElement();
        assertTrue(good.getCertID().isMatched(new CertID(AlgorithmID.SHA256, ca, ee1)));
        assertTrue(good.isStatusGood());
        assertTrue(revoked.isStatusRevoked());
        assertEquals(REVOKED_AT, revoked.getRevocationTime());
        assertEquals(1, revoked.getRevocationReason());
        assertTrue(unknown.isStatusUnknown());
    }

    @Test
    public void signatureWithAnotherKeyIsRefused() throws Exception {
        OCSPRequest req = new OCSPRequest(ee1, ca);
        req.sign(ca, caKey, new AlgorithmID("SHA256withRSA"));
        OCSPRequest sent = new OCSPRequest(req.getEncoded());
        sent.verify(ca.getPublicKey());

        HttpOCSPRequest http = new HttpOCSPRequest(url);
        assertEquals(200, http.request(req));
        OCSPResponseType resp = http.getOCSPResponse().getResponse();
        resp.verify(ca.getPublicKey());

        try {
            resp.verify(ee1.getPublicKey());
            fail("response signature verified with another key");
        } catch (OCSPException expected) {
        }
        try {
            sent.verify(ee1.getPublicKey());
            fail("request signature verified with another key");
        } catch (OCSPException expected) {
        }
    }

    @Test
    public void handlerRefusesAResponseThatDoesNotVerify() throws Exception {
        OCSPHandler handler = new OCSPHandler();
        handler.getResponseType(url, new OCSPRequest(ee1, ca), new OCSPResponse());
        handler.cert_verify(ca.getPublicKey());
        try {
            handler.cert_verify(ee1.getPublicKey());
            fail("response signature verified with another key");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void nonceComesBack() throws Exception {
        byte[] value = new byte[16];
        new java.security.SecureRandom().nextBytes(value);
        Nonce nonce = new Nonce();
        nonce.setNonce(value);
        OCSPRequest req = new OCSPRequest(ee1, ca);
        req.addExtension(nonce);

        OCSPHandler handler = new OCSPHandler();
        handler.getResponseType(url, req, new OCSPResponse());
        assertArrayEquals(value, new Nonce(handler.getResType_ExtensionValue(Nonce.OID)).getNonce());
    }

    @Test
    public void httpErrorAndErrorStatusAreReported() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            }
        });
        refusing.start();
        try {
            new OCSPHandler().getResponseType("http://127.0.0.1:" + refusing.getAddress().getPort() + "/",
                    new OCSPRequest(ee1, ca), new OCSPResponse());
            fail("HTTP 500 not reported");
        } catch (OCSPException e) {
            assertEquals("OCSP_0002", e.getErrorCode());
        } finally {
            refusing.stop(0);
        }

        try {
            new OCSPHandler().getResponseType(url, new OCSPRequest(), new OCSPResponse());
            fail("malformedRequest not reported");
        } catch (OCSPException e) {
            assertEquals("OCSP_0006", e.getErrorCode());
        }
    }
}
