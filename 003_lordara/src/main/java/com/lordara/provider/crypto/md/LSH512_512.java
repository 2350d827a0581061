package com.lordara.provider.crypto.md;

/**
 * LSH-512-512 hash function (KS X 3262): 64-bit words, 256-byte message
 * blocks, 28 steps. LSH512_224, LSH512_256 and LSH512_384 are the same
 * function with a shorter output.
 */
public class LSH512_512 extends LSHDigest
{
    private static final int STEPS = 28;
    private static final int BLOCK = 256;

    private static final int[] GAMMA = { 0, 16, 32, 48, 8, 24, 40, 56 };
    private static final long[] SC = new long[STEPS * 8];

    static
    {
        long[] sc0 = { 0x97884283c938982aL, 0xba1fca93533e2355L, 0xc519a2e87aeb1c03L, 0x9a0fc95462af17b1L,
                       0xfc3dda8ab019a82bL, 0x02825d079a895407L, 0x79f2d0a7ee06a6f7L, 0xd76d15eed9fdf5feL };
        System.arraycopy(sc0, 0, SC, 0, 8);
        for (int i = 8; i < SC.length; i++)
            SC[i] = SC[i - 8] + Long.rotateLeft(SC[i - 8], 8);
    }

    private final long[] iv = new long[16];
    private final long[] cv = new long[16];

    public LSH512_512()
    {
        this("LSH512-512", 64);
    }

    protected LSH512_512(String algorithm, int outLength)
    {
        super(algorithm, BLOCK, outLength);
        // IV = CF((64, output bits, 0, ..., 0), zero block)
        iv[0] = 64;
        iv[1] = outLength * 8;
        compress(iv, new byte[BLOCK]);
        _engineReset();
    }

    void compress(byte[] in)
    {
        compress(cv, in);
    }

    private static void compress(long[] cv, byte[] in)
    {
        long[] even = new long[16];
        long[] odd = new long[16];
        long[] t = new long[16];
        for (int l = 0; l < 16; l++)
        {
            even[l] = toLong(in, 8 * l);
            odd[l] = toLong(in, 128 + 8 * l);
        }
        for (int j = 0; j <= STEPS; j++)
        {
            long[] m = (j & 1) == 0 ? even : odd;
            if (j >= 2)
            {
                long[] prev = (j & 1) == 0 ? odd : even;
                System.arraycopy(m, 0, t, 0, 16);
                for (int l = 0; l < 16; l++)
                    m[l] = prev[l] + t[(l & 8) + TAU[l & 7]];
            }
            for (int l = 0; l < 16; l++)
                cv[l] ^= m[l];
            if (j == STEPS)
                break;
            int alpha = (j & 1) == 0 ? 23 : 7;
            int beta = (j & 1) == 0 ? 59 : 3;
            for (int l = 0; l < 8; l++)
            {
                long x = cv[l], y = cv[l + 8];
                x = Long.rotateLeft(x + y, alpha) ^ SC[8 * j + l];
                y = Long.rotateLeft(x + y, beta);
                cv[l] = x + y;
                cv[l + 8] = Long.rotateLeft(y, GAMMA[l]);
            }
            for (int l = 0; l < 16; l++)
                t[l] = cv[SIGMA[l]];
            System.arraycopy(t, 0, cv, 0, 16);
        }
    }

    private static long toLong(byte[] b, int off)
    {
        long v = 0;
        for (int i = 7; i >= 0; i--)
            v = v << 8 | (b[off + i] & 0xff);
        return v;
    }

    void init()
    {
        System.arraycopy(iv, 0, cv, 0, 16);
    }

    byte hashByte(int i)
    {
        return (byte) ((cv[i >> 3] ^ cv[(i >> 3) + 8]) >>> (8 * (i & 7)));
    }
}
