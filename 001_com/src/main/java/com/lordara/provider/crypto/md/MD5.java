/*
 * Computes MD5 digests for the com.lordara.cryptox MessageDigest framework by gathering input into
 * 64-byte blocks and folding each full block into four 32-bit chaining words. Both _engineUpdate
 * overloads move bytes through the shared buffer and byteCount. Once the array form is aligned to
 * a block, it decodes whole blocks straight from the caller's array, and every completed block
 * goes to processBlock, which mixes it into state. The _engineDigest methods pad the tail, append
 * the bit length, run the last block, write state out little-endian and call _engineReset so a new
 * message can start. Exceptions raised inside their try blocks are printed to standard error and
 * not rethrown.
 */
package com.lordara.provider.crypto.md;

import java.security.DigestException;
import com.lordara.cryptox.MessageDigest;

public final class MD5 extends MessageDigest
{
	int[] 		words;
	/**
	 * Four chaining words holding the running hash of all completed blocks.
	 */
	int[] 		state;
	/**
	 * Bytes fed since the last reset; its low six bits give the next buffer slot, and the digest
	 * methods derive the message bit length from it.
	 */
	int 		byteCount;

	public MD5()
	{
		super("MD5");
		// The arrays are allocated before _engineReset runs because reset writes the initial
		// values into state.
		words = new int[20];
		state = new int[4];
		_engineReset();
	}

	private final int bytesToInt(byte[] b, int offset)
	{
        int val;

        // Assembles a little-endian int, so bytes 01 02 03 04 at offset give 0x04030201. Masking
        // each shifted byte stops sign extension of a negative byte from filling the higher bits
        // with ones; the top byte needs no mask because its extended bits shift out past bit 31.
        val = (b[offset + 0] & 0x000000FF)
			| (b[offset + 1] <<  8 & 0x0000FF00)
			| (b[offset + 2] << 16 & 0x00FF0000)
			| (b[offset + 3] << 24);

        return val;
    }

    private final void intToBytes(byte[] b, int offset, int val)
    {
        // Writes val least significant byte first, the inverse of bytesToInt; each (byte) cast
        // keeps only the low eight bits of the shifted value.
        b[offset + 0] = (byte)val;
        b[offset + 1] = (byte)(val >>> 8);
        b[offset + 2] = (byte)(val >>> 16);
        b[offset + 3] = (byte)(val >>> 24);
    }

    //-------------------------------------------------
    // ENGINE
    //-------------------------------------------------
	protected int _engineGetDigestLength()
	{
		// Four 32-bit state words give 16 bytes.
		return 16;
    }

    protected void _engineReset()
    {
	    // Reset state
	    state[0] = A0;
	    state[1] = B0;
	    state[2] = C0;
	    state[3] = D0;

	    // Zeroing the count puts the next byte at buffer[0]; old buffer contents need no clearing
	    // because every slot is rewritten before a block is decoded.
	    byteCount = 0;
	}

	protected void _engineUpdate(byte b)
	{
        try
        {
            // byteCount & 0x3f is byteCount mod 64, the slot in the current block; after 130 bytes
            // the next one lands at index 2.
            buffer[byteCount & 0x3f] = b;

            // Slot 63 means this byte completes the block, so the block is decoded into sixteen
            // little-endian words and folded into state before the count moves on.
            if ((byteCount & 0x3f) == 63)
            {
                for (int i = 0; i < 16; i++)
                    words[i] = this.bytesToInt(buffer, i*4);

                this.processBlock(state, words);
            }

            byteCount++;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("LordaraProvider: MD5 engineUpdate 1");
        }
	}

	protected void _engineUpdate(byte[] input, int inOffset, int length)
	{
        try
        {

		int i = 0;
		int index = inOffset;

		/*
		 * fill up the current block
		 */
		for (; (byteCount & 0x3f) != 63 && length>0; length--)
			_engineUpdate(input[index++]);

        // The byte loop above stops when input runs out or when the block is one byte short of
        // full.
        if (length == 0) return;

		// This byte completes the block through the single-byte path, so index now sits at a block
		// start and later input can be read as whole words.
		_engineUpdate(input[index++]);
		length--;

		/**
		 * fill in the full words in the block
		 */
		while (length>64)
		{
			// Whole blocks are decoded straight from input without copying into buffer, and
			// byteCount rises by 64 so the buffer slot stays at zero. The loop runs only while
			// more than 64 bytes remain, so with exactly 64 left those bytes go through the byte
			// loop after it and are processed when slot 63 is reached.
			for (i = 0; i<16; i++)
			{
				words[i] = this.bytesToInt(input, index);
				index += 4;
			}

			byteCount += 64;
			length    -= 64;
			processBlock(state, words);
		}

		/*
		 * process any leftover bytes
		 */
		for (i = 0; i != length; i++)
			_engineUpdate(input[i+index]);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("LordaraProvider: MD5 engineUpdate 2");
        }
	}

    protected byte[] _engineDigest()
    {
        // Final result
        byte[] b = new byte[16];

        try
        {
            // bitCount is captured before padding because padding also raises byteCount; the
            // 0xFFFFFFFFL mask reads the count as unsigned before the shift by 3 turns bytes into
            // bits.
            int theByte = 0;

            // Do the final update and ship out the last block
            long bitCount = (byteCount & 0xFFFFFFFFL) << 3;
            this._engineUpdate((byte) 0x80);
            // Padding goes through _engineUpdate, which processes a block by itself if the padding
            // crosses a boundary. With 60 data bytes, 0x80 takes slot 60, zeros fill 61 to 63 and
            // complete that block, then 56 more zeros reach slot 56 of the next block.
            while ((byteCount & 63) != 56)
                this._engineUpdate((byte) 0);
            // The first 56 buffer bytes become words 0 to 13, and the bit length fills words 14
            // and 15, low half first; for 3 input bytes that gives words[14] = 24 and words[15] =
            // 0.
            for (int i = 0; i < 14; i++)
                words[i] = this.bytesToInt(buffer, i*4);
            words[14] = (int)(bitCount & 0xFFFFFFFF);
            words[15] = (int)(bitCount >>> 32 & 0xFFFFFFFF);
            this.processBlock(state, words);

            // Copy the hashed bytes into b
            this.intToBytes(b, theByte, state[0]);
            theByte+=4;
            this.intToBytes(b, theByte, state[1]);
            theByte+=4;
            this.intToBytes(b, theByte, state[2]);
            theByte+=4;
            this.intToBytes(b, theByte, state[3]);
            theByte+=4;

            this._engineReset(); // reset for the next digest
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("LordaraProvider: MD5 engineDigest");
            // If an exception is caught, an all-zero digest is returned and the reset inside the
            // try block does not run.
            return new byte[16];
        }
            return b;
    }

	protected int _engineDigest(byte[] output, int outOffset, int len)
	throws DigestException
	{
		// Both len and the space from outOffset to the end of output must hold 16 bytes; otherwise
		// DigestException is thrown before any state changes.
		if (len >= 16 &&
		    output.length-outOffset >= 16)
		{
			try
			{
			// Uses the same padding and final block as the array-returning _engineDigest, then
			// writes the four state words at outOffset, +4, +8 and +12.
			int theByte = 0;

			// Do the final update and ship out the last block
			long bitCount = (byteCount & 0xFFFFFFFFL) << 3;
			this._engineUpdate((byte) 0x80);
			while ((byteCount & 63) != 56)
				this._engineUpdate((byte) 0);
			for (int i = 0; i < 14; i++)
				words[i] = this.bytesToInt(buffer, i*4);
			words[14] = (int)(bitCount & 0xFFFFFFFF);
			words[15] = (int)(bitCount >>> 32 & 0xFFFFFFFF);
			this.processBlock(state, words);

			// Copy the hashed bytes into output
			this.intToBytes(output, outOffset, state[0]);
			theByte+=4;
			this.intToBytes(output, outOffset+theByte, state[1]);
			theByte+=4;
			this.intToBytes(output, outOffset+theByte, state[2]);
			theByte+=4;
			this.intToBytes(output, outOffset+theByte, state[3]);
			theByte+=4;

			this._engineReset(); // reset for the next digest
			}
			catch(Exception e)
			{
			    e.printStackTrace();
			    System.err.println("LordaraProvider: MD5 engineDigest");
			    // A caught exception reports 0 bytes written; success returns the digest length of
			    // 16.
			    return 0;
			}
			return 16;
		}
		else
			throw new DigestException("Not enough buffer to hold digest");
	}

    /**
     * Holds the current partial block at slot byteCount mod 64; whole blocks taken by the
     * array-update loop never pass through it.
     */
    private byte[] buffer = new byte[64];

    //-------------------------------------------------
    // BASIC DIGEST HANDLER
    //-------------------------------------------------
    public static final int A0 = 0x67452301;
    /**
     * A0 to D0 are the starting chaining words that _engineReset copies into state[0] to state[3].
     */
    public static final int B0 = 0xefcdab89;
    public static final int C0 = 0x98badcfe;
    public static final int D0 = 0x10325476;

    public static final int K0 = 0;
    public static final int K1 = 0x5A827999;
    public static final int K2 = 0x6ED9EBA1;
    public static final int K3 = 0x8F1BBCDC;

    /**
     * These are the per-round rotation amounts; processBlock writes the same values as literals,
     * such as 7, 12, 17 and 22 in round 1.
     */
    public static final int S11 =  7;
    public static final int S12 = 12;
    public static final int S13 = 17;
    public static final int S14 = 22;

    public static final int S21 =  5;
    public static final int S22 =  9;
    public static final int S23 = 14;
    public static final int S24 = 20;

    public static final int S31 =  4;
    public static final int S32 = 11;
    public static final int S33 = 16;
    public static final int S34 = 23;

    public static final int S41 =  6;
    public static final int S42 = 10;
    public static final int S43 = 15;
    public static final int S44 = 21;

    /**
     * Runs the 64 MD5 steps on one block, where x[0..15] are the message words and aa is the
     * chaining state, updated in place. Each step adds a round function of the other three words,
     * one message word and a constant, rotates left, then adds a neighbouring word; the rounds
     * differ in function, word order and rotation set.
     */
    public void processBlock(int[] aa, int[] x)
    {
		int a = 0, b = 0, c = 0, d = 0;
		// Working copies are kept so the final feed-forward can add the block result onto the
		// previous state.
		a = aa[0];
		b = aa[1];
		c = aa[2];
		d = aa[3];
        /* Round 1 */
        a += ((b & c) | ((~b) & d)) + x[ 0] - 680876936; // 0xd76aa478
        // (a << 7 | a >>> 25) rotates a 32-bit value left by 7, and >>> keeps sign bits out of the
        // vacated places. Each constant is written as a signed int with its hex form in the
        // trailing comment; -680876936 and 0xd76aa478 are the same 32 bits.
        a = b + (a <<  7 | a >>> 25);
        d +=((a & b) | ((~a) & c)) + x[ 1] - 389564586; // 0xe8c7b756
        d = a + (d << 12 | d >>> 20);
        c += ((d & a) | ((~d) & b)) + x[ 2] + 606105819; // 0x242070db
        c = d + (c << 17 | c >>> 15);
        b +=((c & d) | ((~c) & a)) + x[ 3] - 1044525330; // 0xc1bdceee
        b = c + (b << 22 | b >>> 10);
        a += ((b & c) | ((~b) & d)) + x[ 4] - 176418897; // 0xf57c0faf
        a = b + (a <<  7 | a >>> 25);
        d +=((a & b) | ((~a) & c)) + x[ 5] + 1200080426; // 0x4787c62a
        d = a + (d << 12 | d >>> 20);
        c += ((d & a) | ((~d) & b)) + x[ 6] - 1473231341; // 0xa8304613
        c = d + (c << 17 | c >>> 15);
        b +=((c & d) | ((~c) & a)) + x[ 7] - 45705983; // 0xfd469501
        b = c + (b << 22 | b >>> 10);
        a += ((b & c) | ((~b) & d)) + x[ 8] + 1770035416; // 0x698098d8
        a = b + (a <<  7 | a >>> 25);
        d +=((a & b) | ((~a) & c)) + x[ 9] - 1958414417; // 0x8b44f7af
        d = a + (d << 12 | d >>> 20);
        c += ((d & a) | ((~d) & b)) + x[10] - 42063; // 0xffff5bb1
        c = d + (c << 17 | c >>> 15);
        b +=((c & d) | ((~c) & a)) + x[11] - 1990404162; // 0x895cd7be
        b = c + (b << 22 | b >>> 10);
        a += ((b & c) | ((~b) & d)) + x[12] + 1804603682; // 0x6b901122
        a = b + (a <<  7 | a >>> 25);
        d+=((a & b) | ((~a) & c)) + x[13] - 40341101; // 0xfd987193
        d = a + (d << 12 | d >>> 20);
        c+=((d & a) | ((~d) & b)) + x[14] - 1502002290; // 0xa679438e
        c = d + (c << 17 | c >>> 15);
        b+=((c & d) | ((~c) & a)) + x[15] + 1236535329; // 0x49b40821

        b = c + (b << 22 | b >>> 10);

        /* Round 2 */
        a+=((b & d) | (c & (~d))) + x[ 1] - 165796510; // 0xf61e2562
        // Round 2 uses (b & d) | (c & ~d) and takes message words at stride 5 from index 1.
        a = b + (a << 5 | a >>> 27);
        d+=((a & c) | (b & (~c))) + x[ 6] - 1069501632; // 0xc040b340
        d = a + (d << 9 | d >>> 23);
        c+=((d & b) | (a & (~b))) + x[11] + 643717713; // 0x265e5a51
        c = d + (c << 14 | c >>> 18);
        b+=((c & a) | (d & (~a))) + x[ 0] - 373897302; // 0xe9b6c7aa
        b = c + (b << 20 | b >>> 12);
        a+=((b & d) | (c & (~d))) + x[ 5] - 701558691; // 0xd62f105d
        a = b + (a << 5 | a >>> 27);
        d+=((a & c) | (b & (~c))) + x[10] + 38016083; // 0x02441453
        d = a + (d << 9 | d >>> 23);
        c+=((d & b) | (a & (~b))) + x[15] - 660478335; // 0xd8a1e681
        c = d + (c << 14 | c >>> 18);
        b+=((c & a) | (d & (~a))) + x[ 4] - 405537848; // 0xe7d3fbc8
        b = c + (b << 20 | b >>> 12);
        a+=((b & d) | (c & (~d))) + x[ 9] + 568446438; // 0x21e1cde6
        a = b + (a << 5 | a >>> 27);
        d+=((a & c) | (b & (~c))) + x[14] - 1019803690; // 0xc33707d6
        d = a + (d << 9 | d >>> 23);
        c+=((d & b) | (a & (~b))) + x[ 3] - 187363961; // 0xf4d50d87
        c = d + (c << 14 | c >>> 18);
        b+=((c & a) | (d & (~a))) + x[ 8] + 1163531501; // 0x455a14ed
        b = c + (b << 20 | b >>> 12);
        a+=((b & d) | (c & (~d))) + x[13] - 1444681467; // 0xa9e3e905
        a = b + (a << 5 | a >>> 27);
        d+=((a & c) | (b & (~c))) + x[ 2] - 51403784; // 0xfcefa3f8
        d = a + (d << 9 | d >>> 23);
        c+=((d & b) | (a & (~b))) + x[ 7] + 1735328473; // 0x676f02d9
        c = d + (c << 14 | c >>> 18);
        b+=((c & a) | (d & (~a))) + x[12] - 1926607734; // 0x8d2a4c8a

        b = c + (b << 20 | b >>> 12);

        /* Round 3 */
        a+=(b ^ c ^ d) + x[ 5] - 378558; // 0xfffa3942
        // Round 3 uses plain XOR and takes words at stride 3 from index 5.
        a = b + (a << 4 | a >>> 28);
        d+=(a ^ b ^ c) + x[ 8] - 2022574463; // 0x8771f681
        d = a + (d << 11 | d >>> 21);
        c+=(d ^ a ^ b) + x[11] + 1839030562; // 0x6d9d6122
        c = d + (c << 16 | c >>> 16);
        b+=(c ^ d ^ a) + x[14] - 35309556; // 0xfde5380c
        b = c + (b << 23 | b >>> 9);
        a+=(b ^ c ^ d) + x[ 1] - 1530992060; // 0xa4beea44
        a = b + (a << 4 | a >>> 28);
        d+=(a ^ b ^ c) + x[ 4] + 1272893353; // 0x4bdecfa9
        d = a + (d << 11 | d >>> 21);
        c+=(d ^ a ^ b) + x[ 7] - 155497632; // 0xf6bb4b60
        c = d + (c << 16 | c >>> 16);
        b+=(c ^ d ^ a) + x[10] - 1094730640; // 0xbebfbc70
        b = c + (b << 23 | b >>> 9);
        a+=(b ^ c ^ d) + x[13] + 681279174; // 0x289b7ec6
        a = b + (a << 4 | a >>> 28);
        d+=(a ^ b ^ c) + x[ 0] - 358537222; // 0xeaa127fa
        d = a + (d << 11 | d >>> 21);
        c+=(d ^ a ^ b) + x[ 3] - 722521979; // 0xd4ef3085
        c = d + (c << 16 | c >>> 16);
        b+=(c ^ d ^ a) + x[ 6] + 76029189; // 0x04881d05
        b = c + (b << 23 | b >>> 9);
        a+=(b ^ c ^ d) + x[ 9] - 640364487; // 0xd9d4d039
        a = b + (a << 4 | a >>> 28);
        d+=(a ^ b ^ c) + x[12] - 421815835; // 0xe6db99e5
        d = a + (d << 11 | d >>> 21);
        c+=(d ^ a ^ b) + x[15] + 530742520; // 0x1fa27cf8
        c = d + (c << 16 | c >>> 16);
        b+=(c ^ d ^ a) + x[ 2] - 995338651; // 0xc4ac5665
        b = c + (b << 23 | b >>> 9);

        /* Round 4 */
        a+=(c ^ (b | (~d))) + x[ 0] - 198630844; // 0xf4292244
        // Round 4 uses c ^ (b | ~d) and takes words at stride 7 from index 0.
        a = b + (a << 6 | a >>> 26);
        d+=(b ^ (a | (~c))) + x[ 7] + 1126891415; // 0x432aff97
        d = a + (d << 10 | d >>> 22);
        c+=(a ^ (d | (~b))) + x[14] - 1416354905; // 0xab9423a7
        c = d + (c << 15 | c >>> 17);
        b+=(d ^ (c | (~a))) + x[ 5] - 57434055; // 0xfc93a039
        b = c + (b << 21 | b >>> 11);
        a+=(c ^ (b | (~d))) + x[12] + 1700485571; // 0x655b59c3
        a = b + (a << 6 | a >>> 26);
        d+=(b ^ (a | (~c))) + x[ 3] - 1894986606; // 0x8f0ccc92
        d = a + (d << 10 | d >>> 22);
        c+=(a ^ (d | (~b))) + x[10] - 1051523; // 0xffeff47d
        c = d + (c << 15 | c >>> 17);
        b+=(d ^ (c | (~a))) + x[ 1] - 2054922799; // 0x85845dd1
        b = c + (b << 21 | b >>> 11);
        a+=(c ^ (b | (~d))) + x[ 8] + 1873313359; // 0x6fa87e4f
        a = b + (a << 6 | a >>> 26);
        d+=(b ^ (a | (~c))) + x[15] - 30611744; // 0xfe2ce6e0
        d = a + (d << 10 | d >>> 22);
        c+=(a ^ (d | (~b))) + x[ 6] - 1560198380; // 0xa3014314
        c = d + (c << 15 | c >>> 17);
        b+=(d ^ (c | (~a))) + x[13] + 1309151649; // 0x4e0811a1
        b = c + (b << 21 | b >>> 11);
        a+=(c ^ (b | (~d))) + x[ 4] - 145523070; // 0xf7537e82
        a = b + (a << 6 | a >>> 26);
        d+=(b ^ (a | (~c))) + x[11] - 1120210379; // 0xbd3af235
        d = a + (d << 10 | d >>> 22);
        c+=(a ^ (d | (~b))) + x[ 2] + 718787259; // 0x2ad7d2bb
        c = d + (c << 15 | c >>> 17);
        b+=(d ^ (c | (~a))) + x[ 9] - 343485551; // 0xeb86d391

        b = c + (b << 21 | b >>> 11);

        // Adding the block result onto the incoming values, with int overflow wrapping mod 2^32,
        // chains each block to the state before it.
        aa[0] += a;
        aa[1] += b;
        aa[2] += c;
        aa[3] += d;

        // Clears every slot of x, all 20 when called with words, removing the decoded message
        // data; each caller in this class refills words 0 to 15 before calling.
        for (int i = 0; i < x.length; i++)
            x[i] = 0;
    }


	public Object clone()
	throws CloneNotSupportedException
	{
        // Builds a fresh instance and copies state, words, the count and the partial block into
        // it, so the copy can be updated or finished separately from this one.
        MD5 result = new MD5();
        System.arraycopy(state, 0, result.state, 0, state.length);
        System.arraycopy(words, 0, result.words, 0, words.length);
        result.byteCount = byteCount;
        System.arraycopy(buffer, 0, result.buffer, 0, buffer.length);

        return result;
	}
}
