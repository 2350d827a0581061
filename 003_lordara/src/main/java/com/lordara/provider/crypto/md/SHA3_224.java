/*
 * SHA3-224 digest, backed by Bouncy Castle's SHA3Digest with 224-bit output.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA3Digest;

public final class SHA3_224 extends BCDigest
{
    public SHA3_224()
    {
        super("SHA3-224", new SHA3Digest(224));
    }
}
