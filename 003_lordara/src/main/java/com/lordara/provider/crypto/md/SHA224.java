/*
 * SHA-224 digest, computed by Bouncy Castle's SHA224Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA224Digest;

public final class SHA224 extends BCDigest
{
    public SHA224()
    {
        super("SHA224", new SHA224Digest());
    }
}
