/*
 * Runs checkCertStatus with an ordered list of status methods, where the first method's server is
 * unreachable and the second is answered by a local status server. Setup loads three certificates
 * from resources and starts the status server on an ephemeral port with a table read from a file.
 * It then writes a temporary properties file holding both servers' addresses, which every check
 * receives. The server is shared by the whole class and closed once after all tests; results are
 * read from the returned Hashtable's RETURN_CODE, SCS and INFO keys.
 */
package com.lordara.core.x509;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.status.OcspgdServer;
import stub.status.StatusTable;

/**
 * x509CertificateInfo.checkCertStatus over the socket providers: a VFSVR server that is down hands the
 * certificate on to OCSPGD (its stand-in on 127.0.0.1), whose answer gives RETURN_CODE 000 with the user
 * information, 938 revoked or 939 suspended; with no method left the answer is 940.
 */
public class CheckCertStatusTest {

    static X509Certificate good, revoked, held;
    /**
     * Started once in startServer and closed in stopServer, so every test talks to the same
     * instance.
     */
    static OcspgdServer ocspgd;
    static String cfg;

    @BeforeClass
    public static void startServer() throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        String dir = "/com/lordara/cpv/manager/";
        good = (X509Certificate) cf.generateCertificate(CheckCertStatusTest.class.getResourceAsStream(dir + "ee2001.pem"));
        revoked = (X509Certificate) cf.generateCertificate(CheckCertStatusTest.class.getResourceAsStream(dir + "ee2002.pem"));
        held = (X509Certificate) cf.generateCertificate(CheckCertStatusTest.class.getResourceAsStream(dir + "ee2003.pem"));
        StatusTable table = new StatusTable();
        table.load(new File("stubs/status-table.txt"));
        ocspgd = new OcspgdServer(0, table);
        ocspgd.start();
        // Opening and closing a socket on port 0 yields a port number with nothing listening, so
        // the VFSVR connection is refused.
        ServerSocket free = new ServerSocket(0);
        int down = free.getLocalPort();
        free.close();
        File f = File.createTempFile("status", ".properties");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        // OCSPGD.Port is filled from the running server's actual port, and the file lists a single
        // issuer entry.
        out.write(("VFSVR.IP=127.0.0.1\nVFSVR.Port=" + down + "\nOCSPGD.Version=4\nOCSPGD.IP=127.0.0.1\nOCSPGD.Port="
                + ocspgd.getPort() + "\nOCSPGD.DBQuery=1\nOCSPGD.Issuer.1=yessign\n").getBytes("ISO-8859-1"));
        out.close();
        cfg = f.getPath();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ocspgd.close();
    }

    /**
     * The same file path is passed both as the first argument and as the only element of the
     * array; the other arguments are the same for every call.
     */
    static Hashtable check(String[] methods, X509Certificate cert) throws Exception {
        return x509CertificateInfo.checkCertStatus(cfg, methods, new String[] { cfg }, null, cert, "127.0.0.1",
                "/login", null);
    }

    @Test
    public void downServerFallsThroughToTheNextMethod() throws Exception {
        String[] methods = { "VFSVR", "OCSPGD" };
        Hashtable r = check(methods, good);
        assertEquals("000", r.get("RETURN_CODE"));
        // SCS names the method that produced the answer, here the second one after the first
        // failed.
        assertEquals("OCSPGD", r.get("SCS"));
        assertEquals("kimcs", ((HashMap) r.get("INFO")).get("scs_ocspgd_user_id"));
        assertEquals("938", check(methods, revoked).get("RETURN_CODE"));
        assertEquals("939", check(methods, held).get("RETURN_CODE"));

        // With only the unreachable method listed, no method is left to answer, and the expected
        // code is 940.
        assertEquals("940", check(new String[] { "VFSVR" }, good).get("RETURN_CODE"));
    }
}
