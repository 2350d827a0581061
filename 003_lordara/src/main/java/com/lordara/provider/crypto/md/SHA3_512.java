/*
 * SHA3-512 digest, backed by Bouncy Castle's SHA3Digest with 512-bit output.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA3Digest;

public final class SHA3_512 extends BCDigest
{
    public SHA3_512()
    {
        super("SHA3-512", new SHA3Digest(512));
    }
}
