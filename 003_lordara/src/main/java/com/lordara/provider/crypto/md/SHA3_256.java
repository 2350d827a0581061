/*
 * SHA3-256 digest, backed by Bouncy Castle's SHA3Digest with 256-bit output.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA3Digest;

public final class SHA3_256 extends BCDigest
{
    public SHA3_256()
    {
        super("SHA3-256", new SHA3Digest(256));
    }
}
