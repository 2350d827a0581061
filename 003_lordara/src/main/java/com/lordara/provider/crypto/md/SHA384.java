/*
 * SHA-384 digest, computed by Bouncy Castle's SHA384Digest through BCDigest.
 */
package com.lordara.provider.crypto.md;

import org.bouncycastle.crypto.digests.SHA384Digest;

public final class SHA384 extends BCDigest
{
    public SHA384()
    {
        super("SHA384", new SHA384Digest());
    }
}
