/*
 * Runs LicenseManager.getVerifier(...).doVerify on different licence inputs and compares the error
 * code of each refusal. A version 2 text file from LicenseFileLoaderTest fails at its signature,
 * and a path that does not exist is reported as a missing file. PEM certificates from the test
 * resources are read as version 1.0 licences whose host list comes from subjectAltName.
 */
package com.lordara.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class LicenseManagerTest {

    private static int refusal(String path, String product) {
        try {
            LicenseManager.getVerifier(path, product).doVerify();
            fail("the licence must be refused");
            return 0;
        } catch (LicenseException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void verifyingALicenceFileForAProductEndsAtTheSignature() throws Exception {
        // The temporary file is removed when the JVM exits, so repeated runs leave nothing behind.
        File f = File.createTempFile("lordara", ".lic");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(LicenseFileLoaderTest.licenceFile(LicenseFileLoaderTest.PRODUCTS, "\n").getBytes("US-ASCII"));
        out.close();

        assertEquals(LicenseException.INVALID_SIGN, refusal(f.getPath(), "LordaraProvider"));
        // Adding ".none" names a file next to the real one that does not exist.
        assertEquals(LicenseException.NOT_EXIST_FILE, refusal(f.getPath() + ".none", "LordaraProvider"));
    }

    private static String resource(String name) throws Exception {
        // Going through the URI gives a usable file path even when the path holds characters that
        // a URL escapes. getResource returns null for a missing resource, which makes this throw.
        return new File(LicenseManagerTest.class.getResource(name).toURI()).getPath();
    }

    @Test
    public void v10LicenceIsRefusedForOtherHostsAndWithoutHostList() throws Exception {
        // subjectAltName names www.example.kr only
        assertEquals(LicenseException.NOT_GRATED_HOST,
                refusal(resource("/com/lordara/asn1/keytool-rsa.pem"), "LordaraProvider"));
        // The version is read after the refusal, so the verifier has already taken it from the
        // certificate and kept it in LicenseManager's static state.
        assertEquals("1.0", LicenseManager.getLicenseVersion());
        // no subjectAltName at all
        assertEquals(LicenseException.INVALID_LICENSEFILE,
                refusal(resource("/com/lordara/x509/ca.pem"), "LordaraProvider"));
    }
}
