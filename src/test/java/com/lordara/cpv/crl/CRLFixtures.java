/*
 * Holds a test CA with its keys and issues certificates and CRLs with Bouncy Castle. Certificates
 * come back parsed by the X.509 CertificateFactory of the provider that factory() names, so that
 * provider must be registered first. Every certificate, the CA's own included, names CA_DN as
 * issuer and is signed with caKey, and all user certificates share one key pair, differing by
 * serial, distribution points and freshest-CRL URL. crl() takes the signing key pair as an
 * argument, so a CRL signed with otherKey will not verify against the CA. The static http() and
 * ldap() helpers start servers on ephemeral loopback ports, which the callers must stop.
 */
package com.lordara.cpv.crl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * A test CA "CN=CA,O=Lordara": certificates and CRLs made with Bouncy Castle and read back through
 * CertificateFactory X.509 of the Lordara provider (which the caller registers), and the CRL servers
 * (HTTP, LDAP) the tests start on 127.0.0.1.
 */
public class CRLFixtures {

    public static final String CA_DN = "CN=CA,O=Lordara";
    /**
     * One day in milliseconds; as a long it keeps products such as 3650 * DAY in long arithmetic.
     */
    static final long DAY = 24L * 3600 * 1000;

    public final KeyPair caKey;
    /**
     * Used only to sign CRLs whose signature must not match the CA certificate.
     */
    public final KeyPair otherKey;
    public final X509Certificate ca;
    /**
     * Shared by every user certificate; tests tell them apart by serial.
     */
    private final KeyPair userKey;

    public CRLFixtures() throws Exception {
        // Uses the platform's default RSA generator, since no provider is named.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        caKey = g.generateKeyPair();
        otherKey = g.generateKeyPair();
        userKey = g.generateKeyPair();
        // The CA certificate is self-issued: subject and issuer are both CA_DN, serial 1. caKey
        // must already be set, because cert() signs with it.
        ca = cert(CA_DN, caKey, 1, true, null, null);
    }

    /** The name of an RFC 2253 string (X500Name would keep the string's order in the encoding). */
    static X500Name name(String dn) {
        // X500Principal parses an RFC 2253 string, most specific first, and encodes the RDNs in
        // reverse, so "CN=CA,O=Lordara" is encoded with O first.
        return X500Name.getInstance(new X500Principal(dn).getEncoded());
    }

    /** DistributionPoint of URIs; a name starting "dn:" is a directoryName. */
    static CRLDistPoint points(String[] names) {
        GeneralName[] gns = new GeneralName[names.length];
        for (int i = 0; i < names.length; i++) {
            // A "dn:" prefix is dropped (substring(3)) and the rest parsed as a directoryName; any
            // other string becomes a URI.
            gns[i] = names[i].startsWith("dn:") ? new GeneralName(name(names[i].substring(3)))
                : new GeneralName(GeneralName.uniformResourceIdentifier, names[i]);
        }
        // All names go into the fullName of a single distribution point, with no reasons or
        // cRLIssuer.
        return new CRLDistPoint(new DistributionPoint[] {
            new DistributionPoint(new DistributionPointName(new GeneralNames(gns)), null, null)});
    }

    /** A user certificate issued by the CA, with these CRL distribution point names and FreshestCRL URL. */
    public X509Certificate user(long serial, String[] cdp, String freshest) throws Exception {
        // The serial appears both as the certificate serial and in the subject CN.
        return cert("CN=User " + serial + ",O=Lordara", userKey, serial, false, cdp, freshest);
    }

    X509Certificate cert(String dn, KeyPair kp, long serial, boolean isCA, String[] cdp, String freshest)
        throws Exception {
        // Validity starts one day back and ends 3650 days ahead, so the certificate is valid as
        // soon as it is made.
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name(CA_DN), BigInteger.valueOf(serial),
            new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + 3650 * DAY),
            name(dn), kp.getPublic());
        // Critical basicConstraints, with no path length limit set.
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCA));
        // A CA gets keyCertSign and cRLSign; a user gets digitalSignature only.
        b.addExtension(Extension.keyUsage, true, new KeyUsage(isCA ? KeyUsage.keyCertSign | KeyUsage.cRLSign
            : KeyUsage.digitalSignature));
        if (cdp != null)
            b.addExtension(Extension.cRLDistributionPoints, false, points(cdp));
        if (freshest != null)
            b.addExtension(Extension.freshestCRL, false, points(new String[] {freshest}));
        // Always signed with caKey; kp supplies only the subject's public key.
        byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();
        return (X509Certificate) factory().generateCertificate(new ByteArrayInputStream(der));
    }

    /**
     * A CRL of the CA, signed with signer, revoking serials[i] with reasons[i] (-1: no reason extension).
     * deltaBase >= 0 makes it a delta CRL on that base CRL number; freshest names the delta CRL's URL.
     */
    public byte[] crl(KeyPair signer, long number, long deltaBase, String freshest, long[] serials, int[] reasons)
        throws Exception {
        // thisUpdate is one day back and nextUpdate seven days ahead, so a fresh CRL is current.
        X509v2CRLBuilder b = new X509v2CRLBuilder(name(CA_DN), new Date(System.currentTimeMillis() - DAY));
        b.setNextUpdate(new Date(System.currentTimeMillis() + 7 * DAY));
        // reasons must be at least as long as serials. Entry i is dated 1700000000000 + i days:
        // entry 0 gets exactly that value, entry 1 86400000 ms later.
        for (int i = 0; i < serials.length; i++) {
            // A negative reason writes the entry with no extensions; any other value is passed to
            // the builder as the reason code.
            if (reasons[i] < 0)
                b.addCRLEntry(BigInteger.valueOf(serials[i]), new Date(1700000000000L + i * DAY), (Extensions) null);
            else
                b.addCRLEntry(BigInteger.valueOf(serials[i]), new Date(1700000000000L + i * DAY), reasons[i]);
        }
        // Every CRL carries a non-critical cRLNumber.
        b.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(number)));
        // A delta CRL gets a critical deltaCRLIndicator; for example, crl(k, 6, 5, ...) makes
        // delta number 6 on base number 5, while -1 makes a complete CRL.
        if (deltaBase >= 0)
            b.addExtension(Extension.deltaCRLIndicator, true, new CRLNumber(BigInteger.valueOf(deltaBase)));
        if (freshest != null)
            b.addExtension(Extension.freshestCRL, false, points(new String[] {freshest}));
        // Signed with signer, which may differ from the key of the CA named as issuer.
        return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())).getEncoded();
    }

    /**
     * Throws if no provider of this name is registered, so callers register it first.
     */
    public static CertificateFactory factory() throws Exception {
        return CertificateFactory.getInstance("X.509", "Lordara");
    }

    public static X509CRL read(byte[] crl) throws Exception {
        return (X509CRL) factory().generateCRL(new ByteArrayInputStream(crl));
    }

    /** An HTTP server on 127.0.0.1 answering GET path with files.get(path), or 404. */
    public static HttpServer http(final Map files) throws Exception {
        // Port 0 picks a free port; backlog 0 uses the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The map is read on every request and keyed by path alone, so later puts and
                // removes by the caller take effect immediately.
                byte[] body = (byte[]) files.get(ex.getRequestURI().getPath());
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                }
                // The exchange is closed whether or not a body was sent.
                ex.close();
            }
        });
        s.start();
        return s;
    }

    /** An LDAP directory on 127.0.0.1 with the entries o=Lordara and cn=CA,o=Lordara, the latter without CRLs. */
    public static InMemoryDirectoryServer ldap() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=Lordara");
        // Without a schema, entries of class cRLDistributionPoint with binary CRL attributes are
        // accepted as given.
        cfg.setSchema(null);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0,
            null));
        InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
        ds.startListening();
        ds.add("dn: o=Lordara", "objectClass: top", "objectClass: organization", "o: Lordara");
        // The CA entry starts with no CRL attributes; tests add them with modify.
        ds.add("dn: cn=CA,o=Lordara", "objectClass: top", "objectClass: cRLDistributionPoint", "cn: CA");
        return ds;
    }
}
