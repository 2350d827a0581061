package com.lordara.provider.crypto;

/**
 * One known-answer test of the power-up self-test. <code>selfTest()</code>
 * throws a <code>KSXRuntimeException</code> when the answer is wrong.
 */
public interface SelfTestCase {

    /**
     * Returning without an exception means the computed answer matched the known one.
     */
    void selfTest();
}
