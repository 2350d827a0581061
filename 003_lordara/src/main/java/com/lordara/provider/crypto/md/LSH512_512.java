package com.lordara.provider.crypto.md;

/**
 * LSH-512-512 hash function (KS X 3262): 64-bit words, 256-byte message
 * blocks, 28 steps. LSH512_224, LSH512_256 and LSH512_384 are the same
 * function with a shorter output.
 */
public class LSH512_512 extends LSHDigest
{
    private static final long[] SC0 = { 0x97884283c938982aL, 0xba1fca93533e2355L, 0xc519a2e87aeb1c03L, 0x9a0fc95462af17b1L,
                                        0xfc3dda8ab019a82bL, 0x02825d079a895407L, 0x79f2d0a7ee06a6f7L, 0xd76d15eed9fdf5feL };

    public LSH512_512()
    {
        this("LSH512-512", 64);
    }

    protected LSH512_512(String algorithm, int outLength)
    {
        super(algorithm, 8, 28, new int[] { 23, 59, 7, 3 }, new int[] { 0, 16, 32, 48, 8, 24, 40, 56 }, SC0, outLength);
    }
}
