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
        File f = File.createTempFile("lordara", ".lic");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(LicenseFileLoaderTest.licenceFile(LicenseFileLoaderTest.PRODUCTS, "\n").getBytes("US-ASCII"));
        out.close();

        assertEquals(LicenseException.INVALID_SIGN, refusal(f.getPath(), "LordaraProvider"));
        assertEquals(LicenseException.NOT_EXIST_FILE, refusal(f.getPath() + ".none", "LordaraProvider"));
    }
}
