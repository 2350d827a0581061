/*
 * SM3 digest, computed by Bouncy Castle's SM3Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SM3Digest;

public final class SM3 extends BCDigest
{
    public SM3()
    {
        super("SM3", new SM3Digest());
    }
}
