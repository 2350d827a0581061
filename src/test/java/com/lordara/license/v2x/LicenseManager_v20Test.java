/*
 * Drives LicenseManager_v20 from product text in its block format, where a bracketed name opens a
 * section and a lone "!" closes it. The tests check which LicenseException error code each refusal
 * carries. Each case builds a fresh manager, so the tests share nothing.
 */
package com.lordara.license.v2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lordara.license.LicenseException;

import org.junit.Test;

/** The checks that sit behind the licence signature, driven from parsed product text. */
public class LicenseManager_v20Test {

    private static final String COMMON = "[COMMON]\ngrant.domain = TestCo\n!\n";

    private static int refusal(String products, String product) {
        try {
            new LicenseManager_v20(products).createVerifier(product).doVerify();
            // fail throws AssertionError, which this catch does not take, so the return that
            // follows only satisfies the compiler.
            fail("the licence must be refused");
            return 0;
        } catch (LicenseException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void licenceWithoutCommonBlockIsInvalid() {
        assertEquals(LicenseException.INVALID_LICENSEFILE,
                refusal("[LordaraProvider]\ngrant.domain = TestCo\n!\n", "LordaraProvider"));
    }

    @Test
    public void blockLevelDropsAProductWhoseHostsAreNotThisOne() {
        String products = COMMON
                + "[Blocked]\ncheck.ip.level = block\ngrant.ipaddress = 0.0.0.1#elsewhere|0.0.0.2\n!\n";
        assertEquals(LicenseException.INVALID_PRODUCT, refusal(products, "Blocked"));
        assertEquals(LicenseException.INVALID_PRODUCT, refusal(products, "NotListed"));
    }

    @Test
    public void expiredLicenceIsRefusedAtBlockLevel() {
        // With block as the date level, an end date already past gives NOT_VALID_DATE, not a
        // warning.
        assertEquals(LicenseException.NOT_VALID_DATE, refusal(COMMON + "[P]\ncheck.validdate.level = block\n"
                + "validdate.begin = 2001-01-01\nvaliddate.end = 2002-01-01\n!\n", "P"));
    }

    @Test
    public void callerOutsideTheGrantedApiIsRefused() {
        String me = getClass().getName();
        // The first grant names this test class but only a method it does not have, and the second
        // case blocks the class outright; both must give NOT_GRANTED_ACCESS.
        assertEquals(LicenseException.NOT_GRANTED_ACCESS, refusal(COMMON
                + "[P]\ncheck.access.level = block\ngrant.access = " + me + "{otherMethod}\n!\n", "P"));
        assertEquals(LicenseException.NOT_GRANTED_ACCESS, refusal(COMMON
                + "[P]\nblock.access.level = block\nblock.access = " + me + "\n!\n", "P"));
    }
}
