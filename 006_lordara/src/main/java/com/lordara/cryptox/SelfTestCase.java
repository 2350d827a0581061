package com.lordara.cryptox;

/**
 * A known-answer test run by the provider self-test (the older name of
 * <code>com.lordara.provider.crypto.SelfTestCase</code>).
 */

public interface SelfTestCase extends com.lordara.provider.crypto.SelfTestCase {
}
