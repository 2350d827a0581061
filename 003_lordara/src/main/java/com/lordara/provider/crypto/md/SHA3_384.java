/*
 * SHA3-384 digest, backed by Bouncy Castle's SHA3Digest with 384-bit output.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA3Digest;

public final class SHA3_384 extends BCDigest
{
    public SHA3_384()
    {
        super("SHA3-384", new SHA3Digest(384));
    }
}
