/*
 * Builds one CRL with the fixtures (number 1, complete, serial 9 revoked with reason 1) and stores
 * it on the fixture directory's CA entry. It then checks that the CRL read through a certificate's
 * LDAP distribution point, through an LDAP URL naming the attribute, and from a file are all
 * byte-identical to what was stored. Finally, bytes that are not a CRL must raise
 * IllegalArgumentException.
 */
package com.lordara.core.x509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.lordara.cpv.crl.CRLFixtures;
import com.lordara.provider.crypto.LordaraProvider;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * X509CRLInfo: the CRL of a certificate's LDAP distribution point, from a directory on 127.0.0.1, and from a file.
 */
public class X509CRLInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crlOfTheLdapDistributionPointAndOfAFile() throws Exception {
        // The fixtures parse certificates through this provider, so it must be registered before
        // CRLFixtures is used.
        new LordaraProvider(false, false);
        CRLFixtures f = new CRLFixtures();
        byte[] crl = f.crl(f.caKey, 1, -1, null, new long[] {9}, new int[] {1});
        InMemoryDirectoryServer ldap = CRLFixtures.ldap();
        try {
            ldap.modify("cn=CA,o=Lordara",
                new Modification(ModificationType.REPLACE, "certificateRevocationList;binary", crl));
            // The directory listens on an ephemeral port, so the URL is built from the port it
            // actually got.
            String dp = "ldap://127.0.0.1:" + ldap.getListenPort() + "/cn=CA,o=Lordara";
            assertArrayEquals(crl, X509CRLInfo.getCRL(f.user(9, new String[] {dp}, null)).getEncoded());
            // The query part names the binary attribute that getCRLByte is expected to return.
            assertArrayEquals(crl, X509CRLInfo.getCRLByte(dp + "?certificateRevocationList;binary"));
        } finally {
            // In finally, so the listener stops even when an assertion fails.
            ldap.shutDown(true);
        }

        File file = tmp.newFile("ca.crl");
        FileOutputStream out = new FileOutputStream(file);
        out.write(crl);
        out.close();
        // A file copy of the same DER must parse to the same encoding.
        assertArrayEquals(crl, X509CRLInfo.loadCRLfromFile(file.getPath()).getEncoded());
        try {
            X509CRLInfo.parseCRL("not a CRL".getBytes());
            fail("parsed a non-CRL");
        } catch (IllegalArgumentException expected) {
        }
    }
}
