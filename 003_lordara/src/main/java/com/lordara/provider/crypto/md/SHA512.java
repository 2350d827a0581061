/*
 * SHA-512 digest, computed by Bouncy Castle's SHA512Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA512Digest;

public final class SHA512 extends BCDigest
{
    public SHA512()
    {
        super("SHA512", new SHA512Digest());
    }
}
