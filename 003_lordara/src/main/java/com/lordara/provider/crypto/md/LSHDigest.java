package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * The LSH hash functions (KS X 3262) over 32-bit (LSH-256) or 64-bit (LSH-512)
 * words; LSH256_256 and LSH512_512 give the word size and the constants.
 */
abstract class LSHDigest extends MessageDigest
{
    /** message expansion permutation (tau) and word permutation (sigma) */
    private static final int[] TAU = { 3, 2, 0, 1, 7, 4, 5, 6 };
    private static final int[] SIGMA = { 6, 4, 5, 7, 12, 15, 14, 13, 2, 0, 1, 3, 8, 11, 10, 9 };

    private final int wordBytes;
    private final long mask;
    private final int steps;
    private final int[] rot;
    private final int[] gamma;
    private final long[] sc;
    private final int outLength;
    private final long[] iv = new long[16];
    private final long[] cv = new long[16];
    private final byte[] block;
    private int blockLen;

    /**
     * @param wordBytes 4 or 8
     * @param rot       alpha and beta of the even steps, then of the odd steps
     * @param gamma     rotation of each right-hand word after mixing
     * @param sc0       step constants of step 0; step j's are SC[j-1] + (SC[j-1] <<< 8)
     */
    LSHDigest(String algorithm, int wordBytes, int steps, int[] rot, int[] gamma, long[] sc0, int outLength)
    {
        super(algorithm);
        this.wordBytes = wordBytes;
        this.mask = wordBytes == 8 ? -1L : 0xffffffffL;
        this.steps = steps;
        this.rot = rot;
        this.gamma = gamma;
        this.outLength = outLength;
        this.block = new byte[32 * wordBytes];
        sc = new long[8 * steps];
        System.arraycopy(sc0, 0, sc, 0, 8);
        for (int i = 8; i < sc.length; i++)
            sc[i] = (sc[i - 8] + rotl(sc[i - 8], 8)) & mask;
        // IV = CF((word bits, output bits, 0, ..., 0), zero block)
        iv[0] = 8 * wordBytes;
        iv[1] = 8 * outLength;
        compress(iv, new byte[block.length]);
        _engineReset();
    }

    private long rotl(long x, int r)
    {
        return r == 0 ? x : (x << r | x >>> (8 * wordBytes - r)) & mask;
    }

    private void compress(long[] cv, byte[] in)
    {
        long[] even = new long[16];
        long[] odd = new long[16];
        long[] t = new long[16];
        for (int l = 0; l < 16; l++)
        {
            for (int i = wordBytes - 1; i >= 0; i--)
            {
                even[l] = even[l] << 8 | (in[wordBytes * l + i] & 0xff);
                odd[l] = odd[l] << 8 | (in[wordBytes * (16 + l) + i] & 0xff);
            }
        }
        for (int j = 0; j <= steps; j++)
        {
            long[] m = (j & 1) == 0 ? even : odd;
            if (j >= 2)
            {
                long[] prev = (j & 1) == 0 ? odd : even;
                System.arraycopy(m, 0, t, 0, 16);
                for (int l = 0; l < 16; l++)
                    m[l] = (prev[l] + t[(l & 8) + TAU[l & 7]]) & mask;
            }
            for (int l = 0; l < 16; l++)
                cv[l] ^= m[l];
            if (j == steps)
                break;
            int alpha = rot[2 * (j & 1)];
            int beta = rot[2 * (j & 1) + 1];
            for (int l = 0; l < 8; l++)
            {
                long x = cv[l], y = cv[l + 8];
                x = rotl((x + y) & mask, alpha) ^ sc[8 * j + l];
                y = rotl((x + y) & mask, beta);
                cv[l] = (x + y) & mask;
                cv[l + 8] = rotl(y, gamma[l]);
            }
            for (int l = 0; l < 16; l++)
                t[l] = cv[SIGMA[l]];
            System.arraycopy(t, 0, cv, 0, 16);
        }
    }

    protected int _engineGetDigestLength()
    {
        return outLength;
    }

    protected void _engineReset()
    {
        System.arraycopy(iv, 0, cv, 0, 16);
        blockLen = 0;
    }

    protected void _engineUpdate(byte input)
    {
        _engineUpdate(new byte[] { input }, 0, 1);
    }

    protected void _engineUpdate(byte[] input, int offset, int len)
    {
        while (len > 0)
        {
            if (blockLen == block.length)
            {
                compress(cv, block);
                blockLen = 0;
            }
            int n = Math.min(len, block.length - blockLen);
            System.arraycopy(input, offset, block, blockLen, n);
            blockLen += n;
            offset += n;
            len -= n;
        }
    }

    protected byte[] _engineDigest()
    {
        // one-zeros padding; a full buffered block is followed by a padding block of its own
        if (blockLen == block.length)
        {
            compress(cv, block);
            blockLen = 0;
        }
        block[blockLen] = (byte) 0x80;
        for (int i = blockLen + 1; i < block.length; i++)
            block[i] = 0;
        compress(cv, block);
        // the two halves of the chaining variable XORed, little-endian
        byte[] out = new byte[outLength];
        for (int i = 0; i < outLength; i++)
            out[i] = (byte) ((cv[i / wordBytes] ^ cv[i / wordBytes + 8]) >>> (8 * (i % wordBytes)));
        _engineReset();
        return out;
    }
}
