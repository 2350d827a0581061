/*
 * Adapts a Bouncy Castle Digest to the provider's MessageDigest hooks. Update, reset and length go
 * straight to the wrapped digest, while _engineDigest sizes a buffer from getDigestSize and then
 * calls doFinal, which also leaves the Bouncy Castle digest reset.
 */
package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.util.Memoable;

/**
 * Base of the provider's digests whose arithmetic is done by a
 * Bouncy Castle lightweight digest.
 */
abstract class BCDigest extends MessageDigest implements Cloneable
{
    private Digest digest;

    BCDigest(String algorithm, Digest digest)
    {
        super(algorithm);
        this.digest = digest;
    }

    protected int _engineGetDigestLength()
    {
        return digest.getDigestSize();
    }

    protected void _engineUpdate(byte input)
    {
        digest.update(input);
    }

    protected void _engineUpdate(byte[] input, int offset, int len)
    {
        digest.update(input, offset, len);
    }

    protected byte[] _engineDigest()
    {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    protected void _engineReset()
    {
        digest.reset();
    }

    /**
     * The clone gets its own digest state so the two can be updated separately. Memoable digests
     * copy themselves; the other branch uses SHA3Digest's copy constructor.
     */
    public Object clone() throws CloneNotSupportedException
    {
        BCDigest result = (BCDigest) super.clone();
        if (digest instanceof Memoable)
            result.digest = (Digest) ((Memoable) digest).copy();
        else
            result.digest = new SHA3Digest((SHA3Digest) digest);
        return result;
    }
}
