package com.lordara.provider.crypto.md;

/**
 * LSH-256-256 hash function (KS X 3262): 32-bit words, 128-byte message
 * blocks, 26 steps. LSH256_224 is the same function with a shorter output.
 */
public class LSH256_256 extends LSHDigest
{
    private static final long[] SC0 = { 0x917caf90L, 0x6c1b10a2L, 0x6f352943L, 0xcf778243L,
                                        0x2ceb7472L, 0x29e96ff2L, 0x8a9ba428L, 0x2eeb2642L };

    public LSH256_256()
    {
        this("LSH256-256", 32);
    }

    protected LSH256_256(String algorithm, int outLength)
    {
        super(algorithm, 4, 26, new int[] { 29, 1, 5, 17 }, new int[] { 0, 8, 16, 24, 24, 16, 8, 0 }, SC0, outLength);
    }
}
