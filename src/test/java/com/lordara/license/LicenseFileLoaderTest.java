/*
 * Feeds LicenseFileLoader a licence text built in memory and checks the error code each refusal
 * carries. With LF line ends the layout is accepted and the check stops at the signature. With
 * CRLF line ends the same content is refused as not a licence file.
 */
package com.lordara.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class LicenseFileLoaderTest {

    /** A v2.x licence file as LicenseDataWriter lays it out; its signature is not the vendor's. */
    public static String licenceFile(String products, String newline) {
        // The replace turns every LF into the chosen line end, including those inside the product
        // block.
        return ("SAMPLECO LICENSE\n<version>\n2.0.6\n</version>\n<licensed-products>\n" + products
                + "</licensed-products>\n<signature>\nAAECAwQFBgcICQoLDA0ODw==\n</signature>\n").replace("\n", newline);
    }

    /**
     * Each product section opens with a bracketed name, holds "key = value" lines and closes with
     * "!".
     */
    public static final String PRODUCTS = "[COMMON]\ngrant.domain = TestCo\n!\n[LordaraProvider]\ncheck.ip.level = none\n!\n";

    private static int refusal(String newline) throws Exception {
        try {
            // fail throws an AssertionError, which the LicenseException catch does not take. The
            // return 0 only satisfies the compiler.
            new LicenseFileLoader().load(new ByteArrayInputStream(licenceFile(PRODUCTS, newline).getBytes("US-ASCII")));
            fail("the licence file must be refused");
            return 0;
        } catch (LicenseException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void signatureThatCannotBeCheckedIsInvalidSign() throws Exception {
        assertEquals(LicenseException.INVALID_SIGN, refusal("\n"));
    }

    @Test
    public void fileWithCrlfLinesIsNotALicenceFile() throws Exception {
        assertEquals(LicenseException.INVALID_LICENSEFILE, refusal("\r\n"));
    }
}
