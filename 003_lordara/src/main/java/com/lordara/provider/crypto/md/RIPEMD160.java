/*
 * RIPEMD-160 digest, computed by Bouncy Castle's RIPEMD160Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;

public final class RIPEMD160 extends BCDigest
{
    public RIPEMD160()
    {
        super("RIPEMD160", new RIPEMD160Digest());
    }
}
