package com.lordara.cpv.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lordara.core.ocsp.api.OCSPRequestApi;
import com.lordara.core.ocsp.api.OCSPResMsg;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.oppra.OppraServer;
import stub.status.OcspcdServer;
import stub.status.OcspgdServer;
import stub.status.StatusTable;
import stub.status.VfsvrServer;

/**
 * The socket status providers (VFSVR, OPPRA, OCSPGD status managers and the OCSPCD OCSPRequestApi) against
 * their servers' stand-ins on 127.0.0.1: serial 2001 good, 2002 revoked, 2003 suspended, 2004 unknown.
 */
public class SocketStatusManagersTest {

    static X509Certificate ca, good, revoked, held, unknown;
    static VfsvrServer vfsvr;
    static OcspgdServer ocspgd;
    static OcspcdServer ocspcd;
    static OppraServer oppra;

    @BeforeClass
    public static void startServers() throws Exception {
        ca = cert("ca.pem");
        good = cert("ee2001.pem");
        revoked = cert("ee2002.pem");
        held = cert("ee2003.pem");
        unknown = cert("ee2004.pem");
        StatusTable table = new StatusTable();
        table.load(new File("stubs/status-table.txt"));
        vfsvr = new VfsvrServer(0, table);
        ocspgd = new OcspgdServer(0, table);
        ocspcd = new OcspcdServer(0, table);
        vfsvr.start();
        ocspgd.start();
        ocspcd.start();
        oppra = new OppraServer(0, 5);
        oppra.load(new File(file("oppra", ".txt", "01$MGR01$04$000000008193$kimcs$cn=User 2001$1111111111111$20240101$20990101$10$\n"
                + "01$MGR01$04$000000008194$kimcs$cn=User 2002$1111111111111$20240101$20990101$30$\n")));
        oppra.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        vfsvr.close();
        ocspgd.close();
        ocspcd.close();
        oppra.close();
    }

    static X509Certificate cert(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(SocketStatusManagersTest.class.getResourceAsStream(name));
    }

    static String file(String prefix, String suffix, String text) throws Exception {
        File f = File.createTempFile(prefix, suffix);
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    static CertStatusManager manager(String alg, CertStatusManagerParameters params, X509Certificate cert)
            throws Exception {
        CertStatusManager m = CertStatusManager.getInstance(alg, params);
        m.setClientInfo("127.0.0.1", "/login");
        m.setCertificate(cert);
        return m;
    }

    static void assertUndetermined(CertStatusManager m) {
        try {
            m.isValid();
            fail("status should be undetermined");
        } catch (UndeterminedCertStatusException e) {
        }
    }

    @Test
    public void vfsvrStatus() throws Exception {
        String cfg = file("vfsvr", ".properties", "VFSVR.IP=127.0.0.1\nVFSVR.Port=" + vfsvr.getPort() + "\n");
        assertTrue(manager("VFSVR", new VFSVRCertStatusManagerParameters(cfg), good).isValid());

        CertStatusManager m = manager("VFSVR", new VFSVRCertStatusManagerParameters(cfg), revoked);
        assertFalse(m.isValid());
        assertFalse(m.isInefficacy());
        m = manager("VFSVR", new VFSVRCertStatusManagerParameters(cfg), held);
        assertFalse(m.isValid());
        assertTrue(m.isInefficacy());

        assertUndetermined(manager("VFSVR", new VFSVRCertStatusManagerParameters(cfg), unknown));
    }

    @Test
    public void oppraStatus() throws Exception {
        String cfg = file("oppra", ".properties", "OPPRA.RACode=0001\nOPPRA.1.Version=5\nOPPRA.1.IP=127.0.0.1\n"
                + "OPPRA.1.Port=" + oppra.getPort() + "\nOPPRA.1.Issuer=yessign\nOPPRA.1.Advanced=true\n");
        CertStatusManager m = manager("OPPRA", new OPPRACertStatusManagerParameters(cfg), good);
        assertTrue(m.isUsable());
        assertTrue(m.isValid());

        // the manager reports a revoked certificate as undetermined, without an error message
        m = manager("OPPRA", new OPPRACertStatusManagerParameters(cfg), revoked);
        assertUndetermined(m);
        assertNull(m.getErrorMessage());
        m = manager("OPPRA", new OPPRACertStatusManagerParameters(cfg), unknown);
        assertUndetermined(m);
        assertNotNull(m.getErrorMessage());
    }

    @Test
    public void ocspgdStatusAndUserQuery() throws Exception {
        String cfg = file("ocspgd", ".properties", "OCSPGD.Version=4\nOCSPGD.IP=127.0.0.1\nOCSPGD.Port="
                + ocspgd.getPort() + "\nOCSPGD.RACode=0001\nOCSPGD.DBQuery=1\nOCSPGD.Issuer.1=yessign\n");
        CertStatusManager m = manager("OCSPGD", new OCSPGDCertStatusManagerParameters(cfg), good);
        assertTrue(m.isUsable());
        assertTrue(m.isValid());
        assertEquals("8001011234567", m.getResultInfo().get("scs_ocspgd_user_ssn"));
        assertEquals("kimcs", m.getResultInfo().get("scs_ocspgd_user_id"));

        m = manager("OCSPGD", new OCSPGDCertStatusManagerParameters(cfg), revoked);
        assertFalse(m.isValid());
        assertNull(m.getErrorMessage());
        assertFalse(m.isInefficacy());
        m = manager("OCSPGD", new OCSPGDCertStatusManagerParameters(cfg), held);
        assertFalse(m.isValid());
        assertTrue(m.isInefficacy());

        m = manager("OCSPGD", new OCSPGDCertStatusManagerParameters(cfg), unknown);
        assertFalse(m.isValid());
        assertNotNull(m.getErrorMessage());
    }

    @Test
    public void ocspcdStatus() throws Exception {
        OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", ocspcd.getPort());
        api.initialize();
        api.setX509Certificates(new X509Certificate[] { good, revoked });
        api.requestRAW(ca);
        api.close();
        assertEquals("000", api.getResponseCode());
        OCSPResMsg[] msgs = api.getOCSPResMsg();
        assertEquals(2, msgs.length);
        assertEquals("10", msgs[0].getStatus());
        assertEquals("30", msgs[1].getStatus());
        assertEquals("20260101000000", msgs[1].getRevokeDate());
        assertEquals("1", msgs[1].getRevokeReason());

        api = new OCSPRequestApi("127.0.0.1", ocspcd.getPort());
        api.initialize();
        api.setX509Certificate(unknown);
        api.requestRAW(ca);
        api.close();
        assertEquals("999", api.getResponseCode());
        assertNull(api.getOCSPResMsg());
    }
}
