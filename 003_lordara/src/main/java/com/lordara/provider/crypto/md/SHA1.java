/*
 * SHA-1 digest, computed by Bouncy Castle's SHA1Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA1Digest;

public final class SHA1 extends BCDigest
{
    public SHA1()
    {
        super("SHA1", new SHA1Digest());
    }
}
