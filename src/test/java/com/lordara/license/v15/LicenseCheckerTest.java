/*
 * Tests the static LicenseChecker against licence files written on the fly, each signed with a
 * freshly generated RSA key that is not the vendor's. The checker keeps its state in static fields
 * that init fills, so each test calls init first, and the expiry test puts back the one field it
 * overwrites. The signature, product and host checks are each expected to refuse the licence with
 * LicenseException.
 */
package com.lordara.license.v15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;

public class LicenseCheckerTest {

    /** Writes a v1.5 licence file signed with a key of the test's own, not the vendor's. */
    private static String licence(String ip, String product, String validity) throws Exception {
        String[] lines = { "Version=1", "SerialNumber=T-0001", "Site=TestCo", "Usage=test", "IP=" + ip,
                "Product=" + product, "Validity=" + validity };
        StringBuffer data = new StringBuffer();
        // The signature covers the lines joined with no separator, while the file text puts each
        // line on a line of its own.
        StringBuffer text = new StringBuffer("-----BEGIN LORDARA LICENSE-----\n");
        for (int i = 0; i < lines.length; i++) {
            data.append(lines[i]);
            text.append(lines[i]).append('\n');
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // The key pair is generated on each call and used only to sign here, so the signature
        // matches no key outside this method.
        kpg.initialize(1024);
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(kpg.generateKeyPair().getPrivate());
        // The data is signed in EUC-KR, the same charset the file is written in below.
        s.update(data.toString().getBytes("EUC-KR"));
        text.append("Key=").append(Base64.getEncoder().encodeToString(s.sign())).append('\n');
        text.append("-----END LORDARA LICENSE-----\n");

        File f = File.createTempFile("lordara", ".v15");
        // The temporary file is removed when the JVM exits; its path is what init takes.
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.toString().getBytes("EUC-KR"));
        out.close();
        return f.getPath();
    }

    @Test
    public void licenceOfAnotherKeyProductAndHostIsRefused() throws Exception {
        // An address no test host has, and a product other than IniOPPRA, give each check below a
        // reason to refuse.
        LicenseChecker.init(licence("0.0.0.1", "LordaraProvider", "unlimited"));
        assertEquals("LordaraProvider", LicenseChecker.getProduct());

        try {
            LicenseChecker.dataVerify();
            fail("signed with a key that is not the vendor's");
        } catch (LicenseException expected) {
        }
        try {
            LicenseChecker.productVerify("IniOPPRA");
            fail("licensed for another product");
        } catch (LicenseException expected) {
        }
        try {
            LicenseChecker.ipVerify();
            fail("licensed for another host");
        } catch (LicenseException expected) {
        }
    }

    @Test
    public void expiredLicenceIsRefusedOnceTheGraceFromClassLoadIsOver() throws Exception {
        LicenseChecker.init(licence("0.0.0.1", "LordaraProvider", "2001-01-01~2002-01-01"));
        Field exDate = LicenseChecker.class.getDeclaredField("exDate");
        exDate.setAccessible(true);
        Object grace = exDate.get(null);
        // Moving the grace deadline a second into the past makes the already-past end date count
        // now. The old value is read first so it can be put back.
        exDate.set(null, new java.sql.Date(System.currentTimeMillis() - 1000));
        try {
            LicenseChecker.validityCheck();
            fail("expired, and the grace period is over");
        } catch (LicenseException expected) {
        } finally {
            // Putting the static field back keeps the shortened grace from reaching other tests in
            // the same JVM.
            exDate.set(null, grace);
        }
    }
}
