package com.lordara.provider.crypto.md;

/**
 * LSH-256-256 hash function (KS X 3262): 32-bit words, 128-byte message
 * blocks, 26 steps. LSH256_224 is the same function with a shorter output.
 */
public class LSH256_256 extends LSHDigest
{
    private static final int STEPS = 26;
    private static final int BLOCK = 128;

    private static final int[] GAMMA = { 0, 8, 16, 24, 24, 16, 8, 0 };
    private static final int[] SC = new int[STEPS * 8];

    static
    {
        int[] sc0 = { 0x917caf90, 0x6c1b10a2, 0x6f352943, 0xcf778243,
                      0x2ceb7472, 0x29e96ff2, 0x8a9ba428, 0x2eeb2642 };
        System.arraycopy(sc0, 0, SC, 0, 8);
        for (int i = 8; i < SC.length; i++)
            SC[i] = SC[i - 8] + Integer.rotateLeft(SC[i - 8], 8);
    }

    private final int[] iv = new int[16];
    private final int[] cv = new int[16];

    public LSH256_256()
    {
        this("LSH256-256", 32);
    }

    protected LSH256_256(String algorithm, int outLength)
    {
        super(algorithm, BLOCK, outLength);
        // IV = CF((32, output bits, 0, ..., 0), zero block)
        iv[0] = 32;
        iv[1] = outLength * 8;
        compress(iv, new byte[BLOCK]);
        _engineReset();
    }

    void compress(byte[] in)
    {
        compress(cv, in);
    }

    private static void compress(int[] cv, byte[] in)
    {
        int[] even = new int[16];
        int[] odd = new int[16];
        int[] t = new int[16];
        for (int l = 0; l < 16; l++)
        {
            even[l] = toInt(in, 4 * l);
            odd[l] = toInt(in, 64 + 4 * l);
        }
        for (int j = 0; j <= STEPS; j++)
        {
            int[] m = (j & 1) == 0 ? even : odd;
            if (j >= 2)
            {
                int[] prev = (j & 1) == 0 ? odd : even;
                System.arraycopy(m, 0, t, 0, 16);
                for (int l = 0; l < 16; l++)
                    m[l] = prev[l] + t[(l & 8) + TAU[l & 7]];
            }
            for (int l = 0; l < 16; l++)
                cv[l] ^= m[l];
            if (j == STEPS)
                break;
            int alpha = (j & 1) == 0 ? 29 : 5;
            int beta = (j & 1) == 0 ? 1 : 17;
            for (int l = 0; l < 8; l++)
            {
                int x = cv[l], y = cv[l + 8];
                x = Integer.rotateLeft(x + y, alpha) ^ SC[8 * j + l];
                y = Integer.rotateLeft(x + y, beta);
                cv[l] = x + y;
                cv[l + 8] = Integer.rotateLeft(y, GAMMA[l]);
            }
            for (int l = 0; l < 16; l++)
                t[l] = cv[SIGMA[l]];
            System.arraycopy(t, 0, cv, 0, 16);
        }
    }

    private static int toInt(byte[] b, int off)
    {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | b[off + 3] << 24;
    }

    void init()
    {
        System.arraycopy(iv, 0, cv, 0, 16);
    }

    byte hashByte(int i)
    {
        return (byte) ((cv[i >> 2] ^ cv[(i >> 2) + 8]) >>> (8 * (i & 3)));
    }
}
