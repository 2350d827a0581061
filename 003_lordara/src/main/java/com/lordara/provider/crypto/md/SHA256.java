/*
 * SHA-256 digest, computed by Bouncy Castle's SHA256Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA256Digest;

public final class SHA256 extends BCDigest
{
    public SHA256()
    {
        super("SHA256", new SHA256Digest());
    }
}
