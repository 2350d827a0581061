package com.lordara.cpv.crl.fetcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.cpv.crl.CRLFixtures;
import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.provider.crypto.LordaraProvider;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * CRLFetcher and the transporters TransporterFactory picks, against servers started here on 127.0.0.1.
 */
public class TransporterTest {

    static byte[] crl, delta;
    static Map files = new HashMap();
    static HttpServer http;
    static InMemoryDirectoryServer ldap;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        new LordaraProvider(false, false);
        CRLFixtures f = new CRLFixtures();
        crl = f.crl(f.caKey, 10, -1, null, new long[] {7}, new int[] {1});
        delta = f.crl(f.caKey, 11, 10, null, new long[] {8}, new int[] {3});
        http = CRLFixtures.http(files);
        ldap = CRLFixtures.ldap();
    }

    @AfterClass
    public static void stop() {
        http.stop(0);
        ldap.shutDown(true);
    }

    String httpUrl(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    @Test
    public void httpCRL() throws Exception {
        files.put("/ca.crl", crl);
        assertArrayEquals(crl, CRLFetcher.getCRL(httpUrl("/ca.crl"), false).getEncoded());
    }

    @Test
    public void ldapCRLAndDeltaCRL() throws Exception {
        ldap.modify("cn=CA,o=Lordara", new Modification[] {
            new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", crl),
            new Modification(ModificationType.REPLACE, "deltaRevocationList;binary", delta)});
        String url = "ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=CA,o=Lordara";
        assertArrayEquals(crl, CRLFetcher.getCRL(url, false).getEncoded());
        assertArrayEquals(delta, CRLFetcher.getCRL(url, true).getEncoded());
        assertArrayEquals(delta, CRLFetcher.getCRL(url + "?deltaRevocationList?sub?(cn=CA)", false).getEncoded());
    }

    @Test
    public void ftpCRL() throws Exception {
        FakeFtpServer ftp = new FakeFtpServer() {
            {
                serverSocketFactory = new ServerSocketFactory() {
                    public ServerSocket createServerSocket(int port) throws IOException {
                        return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
                    }
                };
            }
        };
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("crl", "crl", "/"));
        UnixFakeFileSystem fs = new UnixFakeFileSystem();
        FileEntry file = new FileEntry("/pub/ca.crl");
        file.setContents(crl);
        fs.add(file);
        ftp.setFileSystem(fs);
        ftp.start();
        try {
            String url = "ftp://crl:crl@127.0.0.1:" + ftp.getServerControlPort() + "/pub/ca.crl";
            assertArrayEquals(crl, CRLFetcher.getCRL(url, false).getEncoded());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void fileCRL() throws Exception {
        File f = tmp.newFile("ca.crl");
        FileOutputStream out = new FileOutputStream(f);
        out.write(crl);
        out.close();
        assertEquals(FileTransporter.class, TransporterFactory.getInstance(f.getPath()).getClass());
        assertArrayEquals(crl, CRLFetcher.getCRL(f.getPath(), false).getEncoded());
        assertArrayEquals(crl, CRLFetcher.getCRL(f.toURI().toString(), false).getEncoded());
    }

    @Test
    public void unreadableCRLsAreTransportErrors() throws Exception {
        files.put("/bad.crl", "not a CRL".getBytes());
        String[] urls = {httpUrl("/bad.crl"), httpUrl("/missing.crl"),
            tmp.getRoot().getPath() + "/missing.crl",
            "ldap://127.0.0.1:" + ldap.getListenPort() + "/o=Lordara?certificateRevocationList?base"};
        for (int i = 0; i < urls.length; i++) {
            try {
                CRLFetcher.getCRL(urls[i], false);
                fail(urls[i]);
            } catch (TransportException expected) {
            }
        }
    }
}
