package com.lordara.cryptox;

/**
 * The state of the provider self-test, as the vendor's JCE shows it; the
 * self-test itself is <code>com.lordara.provider.crypto.SelfTest</code>.
 */

public final class SelfTest {

    private SelfTest() {
    }

    /**
     * Returns the state of the KSX module: OFF, ON, SELFTEST, READY or ERROR.
     */
    public static String getStateString() {
        return com.lordara.provider.crypto.SelfTest.getStateString();
    }
}
