package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * Message buffering, one-zeros padding and output of the LSH hash functions
 * (KS X 3262); LSH256_256 and LSH512_512 hold the compression functions.
 */
abstract class LSHDigest extends MessageDigest
{
    /** message expansion permutation (tau) and word permutation (sigma) */
    static final int[] TAU = { 3, 2, 0, 1, 7, 4, 5, 6 };
    static final int[] SIGMA = { 6, 4, 5, 7, 12, 15, 14, 13, 2, 0, 1, 3, 8, 11, 10, 9 };

    private final int outLength;
    private final byte[] block;
    private int blockLen;

    LSHDigest(String algorithm, int blockLength, int outLength)
    {
        super(algorithm);
        this.outLength = outLength;
        this.block = new byte[blockLength];
    }

    /** sets the chaining variable to the IV */
    abstract void init();

    /** compresses one message block into the chaining variable */
    abstract void compress(byte[] in);

    /** byte i of the final hash value: the two halves of the chaining variable XORed, little-endian */
    abstract byte hashByte(int i);

    protected int _engineGetDigestLength()
    {
        return outLength;
    }

    protected void _engineReset()
    {
        init();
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
                compress(block);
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
        // a full buffered block is followed by a padding block of its own
        if (blockLen == block.length)
        {
            compress(block);
            blockLen = 0;
        }
        block[blockLen] = (byte) 0x80;
        for (int i = blockLen + 1; i < block.length; i++)
            block[i] = 0;
        compress(block);
        byte[] out = new byte[outLength];
        for (int i = 0; i < outLength; i++)
            out[i] = hashByte(i);
        _engineReset();
        return out;
    }
}
