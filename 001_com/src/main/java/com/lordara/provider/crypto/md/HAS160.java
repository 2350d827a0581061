package com.lordara.provider.crypto.md;

import com.lordara.cryptox.MessageDigest;

/**
 * Digest over 64-byte blocks read as little-endian words, with a 160-bit state in H and a 20-byte
 * result written low byte first. Producing a digest also resets the state.
 */
public class HAS160 extends MessageDigest {

	public HAS160() {
		super("HAS160");
		// X and H must be allocated before _engineReset, because it writes H. X holds 16 message
		// words plus 4 derived words that processBlock uses.
		this.X = new int[20];
		this.H = new int[5];
		_engineReset();
	}


	private final int bytesToInt ( byte[] src, int offset )
	{
		// Little-endian: src[offset] is the low byte, and offset+3 must be in range. Shift binds
		// tighter than &, so each mask clears the sign extension of a negative byte. Without it,
		// byte 0x80 at offset 0 would give 0xffffff80.
		return 
		(src[offset+0] << ( 0) & 0x000000ff) | 
		(src[offset+1] << ( 8) & 0x0000ff00) | 
		(src[offset+2] << (16) & 0x00ff0000) | 
		(src[offset+3] << (24) & 0xff000000);
	}

	private final void intToBytes ( byte[] dst, int offset, int val )
	{
		// Writes val low byte first, matching bytesToInt. Each cast keeps only the low 8 bits of
		// its shift.
		dst[offset+0] = (byte) ((val >>> ( 0)) );
		dst[offset+1] = (byte) ((val >>> ( 8)) );
		dst[offset+2] = (byte) ((val >>> (16)) );
		dst[offset+3] = (byte) ((val >>> (24)) );
	}

	/**
	 * 20 bytes, the five words of H.
	 */
	protected int _engineGetDigestLength() {
		return 20;
	}

	protected void _engineReset() {
		// Reset H array with constant initial 5 value.
		H[0] = A0;
		H[1] = B0;
		H[2] = C0;
		H[3] = D0;
		H[4] = E0;
		// count is the total number of bytes fed since the reset. Its low 6 bits are the fill
		// position in buffer.
		count = 0;
	}

	protected synchronized void _engineUpdate ( byte b )
	{
		// Use buffer[] as a 64 byte array(block) of 512 bits.
		buffer[count & 0x3f] = b;
		
		// Update X[] array, Process Block when the 64 byte of the data are used.
		if( (count & 0x3f) == 64-1)
		{
			for( int i=0; i < 16 ; i++)
			{
				X[i] = bytesToInt(buffer, i*4 );
			}
			processBlock(this.H, this.X);
		}
		
		count++;
	}


	protected synchronized void _engineUpdate ( byte[] input, int offset, int _len )
	{
		int len = _len, index = offset;
		
		// Feed single bytes until the next byte would complete the buffered block. Example: count
		// 10 and len 200 feed 53 bytes here. One more byte completes the block, two 64-byte chunks
		// go straight from input, and the last 18 are buffered.
		while ((count & 0x3f) != 64-1 && len > 0) {
			_engineUpdate(input[index++]);
			len--;
		}

		// Stop if the input ran out before a block boundary. Otherwise this byte completes and
		// processes the buffered block, which leaves the position at 0 for the direct path.
		if (len == 0) return;
		else 
			_engineUpdate(input[index++]);
		len--;
		
		// Divide the data like by 64 and process them.
		while ( len > 64 ) {
			// Update X[] array, every 16 integer(64 byte) makes one block.
			for(int i=0; i < 16 ; i++)
			{
				// Words are read straight from input. The loop runs only while more than 64 bytes
				// remain, so a final chunk of exactly 64 goes byte by byte and still completes a
				// block.
				X[i] = bytesToInt(input, index);
				index += 4;
			}
			// These bytes never pass through buffer, so count is advanced here and stays a
			// multiple of 64.
			count += 64;
			len -= 64;

			processBlock(this.H, this.X);
		}
		
		// buffer the remaining bytes
		for (int i = 0; i != len; i++) {
			_engineUpdate(input[i + index]);
		}
	}


	protected synchronized byte[] _engineDigest()
	{
		// The bit length must be taken before padding changes count, and count is read as unsigned
		// 32 bits. Example: 3 bytes gives 24.
		long bitCount = (count & 0xffffffffL) << 3;

		// Marker byte 0x80, then zeros up to position 56, which leaves 8 bytes for the length. If
		// the marker lands at 56 or later, the zeros run past 63, process that block and continue
		// into a fresh one. Example: 60 bytes are followed by 0x80 and three zeros, then 56 zeros.
		_engineUpdate((byte) 128);

		while ((count & 0x3f) != (64-8)) {
			_engineUpdate((byte) 0);
		}

		// Only the first 56 buffered bytes are read. Buffer bytes 56..63 may hold earlier data and
		// are replaced by the length words.
		for(int i=0; i < 14 ; i++)
		{
			X[i] = bytesToInt(buffer, i*4 );
		}

		// The length is stored low word first, in keeping with the little-endian words.
		X[14] = (int) ((bitCount >> 0) & 0xffffffffL);
		X[15] = (int) ((bitCount >> 32) & 0xffffffffL);

		processBlock(this.H, this.X);
		
		byte[] ret = new byte[ 20 ];
		intToBytes ( ret, 0,  H[0]);
		intToBytes ( ret, 4,  H[1]);
		intToBytes ( ret, 8,  H[2]);
		intToBytes ( ret, 12, H[3]);
		intToBytes ( ret, 16, H[4]);
		
		// restore the initial state for the next digest
		_engineReset();
		return ret;
	}
	
	// 64byte == 512bit
	private byte[] buffer = new byte [ 64 ];
	
	// X: 20 words of message schedule; H: 160-bit chaining state (5 words)
	int[] X;
	int[] H;
	// count used for the number of bytes having processed.
	int count;


	// The S value given in a specification for a shift.
	static public final int S10 = 5;
	static public final int S11 = 11;
	static public final int S12 = 7;
	static public final int S13 = 15;
	static public final int S14 = 6;
	static public final int S15 = 13;
	static public final int S16 = 8;
	static public final int S17 = 14;
	static public final int S18 = 7;
	static public final int S19 = 12;
	static public final int S110 = 9;
	static public final int S111 = 11;
	static public final int S112 = 8;
	static public final int S113 = 15;
	static public final int S114 = 6;
	static public final int S115 = 12;
	static public final int S116 = 9;
	static public final int S117 = 14;
	static public final int S118 = 5;
	static public final int S119 = 13;
	static public final int S21 = 10;
	static public final int S22 = 17;
	static public final int S23 = 25;
	static public final int S24 = 30;

	// The initial value of H0~H4 
	static public final int A0 = 0x67452301;
	static public final int B0 = 0xefcdab89;
	static public final int C0 = 0x98badcfe;
	static public final int D0 = 0x10325476;
	static public final int E0 = 0xc3d2e1f0;

	// Round constants.
	static public final int K0 = 0x00000000;
	static public final int K1 = 0x5a827999;
	static public final int K2 = 0x6ed9eba1;
	static public final int K3 = 0x8f1bbcdc;
	

	/**
	  "rotateLeft" the unit of 32 bit binary data, x to left, and return it.
	 @param x A unit of 32 bit binary data 
	 @param n The number of bit to rotate
	 @return x which is "rotateLeft" n of x's own bit.
	 */
	public static final int rotateLeft(int x, int n) 
	{
		// Java masks shift counts to 5 bits, so n of 0 returns x unchanged.
		return (x << n) | (x >>> (32 - n));
	}

	/**
	  Return A rotated left by S1, plus F(B, C, D), E, X and K.
	 @param A a unit
	 @param B a unit
	 @param C a unit
	 @param D a unit
	 @param E a unit
	 @param K a constant
	 @param X a word
	 @param S1 the number of bits to rotate A
	 @return the step result
	 */
	public static final int FF0(int A, int B, int C, int D, int E, int K, int X, int S1) 
	{
		// Bit by bit, takes C where B is 1 and D where B is 0.
		return rotateLeft((A), (S1)) + (((B)&(C)) ^ ((~B)&(D))) + (E) + (X) + (K);
	}

	/**
	  Return A rotated left by S1, plus G(B, C, D), E, X and K.
	 @param A a unit
	 @param B a unit
	 @param C a unit
	 @param D a unit
	 @param E a unit
	 @param K a constant
	 @param X a word
	 @param S1 the number of bits to rotate A
	 @return the step result
	 */
	public static final int FF1(int A, int B, int C, int D, int E, int K, int X, int S1) 
	{
		// XOR of B, C and D. Round 4 also uses it, with K3.
		return rotateLeft((A), (S1)) + ((B)^(C)^(D)) + (E) + (X) + (K);
	}

	/**
	  Return A rotated left by S1, plus H(B, C, D), E, X and K.
	 @param A a unit
	 @param B a unit
	 @param C a unit
	 @param D a unit
	 @param E a unit
	 @param K a constant
	 @param X a word
	 @param S1 the number of bits to rotate A
	 @return the step result
	 */
	public static final int FF2(int A, int B, int C, int D, int E, int K, int X, int S1) 
	{
		return rotateLeft((A), (S1)) + (((B)|(~(D))) ^ (C)) + (E) + (X) + (K);
	}



	/**
	  Update H array, using X array. 
	 @param H is an array of 5 ints holding the 160 bit chaining state.
	 @param X is an array of 20 ints; the first 16 words hold a block of 512 bit,
	          the last 4 are used as work space.
	 */
	static public void processBlock(int[] H, int[] X)
	{
		int A,B,C,D,E;
		int[] T = new int[5];

		int i;
		// prepare the result values
		A = H[0];	B = H[1];	C = H[2];	D = H[3];  	E = H[4];

		// Preparing X[i] for transformation
		X[16] = X[0] ^ X[1] ^ X[2] ^ X[3];
		// X[16..19] are rebuilt before each round as XORs of four message words, grouped
		// differently per round. They must be set before the round that reads them.
		X[17] = X[4] ^ X[5] ^ X[6] ^ X[7];
		X[18] = X[8] ^ X[9] ^ X[10] ^ X[11];
		X[19] = X[12] ^ X[13] ^ X[14] ^ X[15];
		
		/* Round 1. */
		E = FF0 (A, B, C, D, E,  K0,  X[18],  S10);  B = rotateLeft(B,10);
		// Each step writes the register in the E slot, then rotates the one in the B slot by 10.
		// Rounds 2 to 4 rotate by 17, 25 and 30, the values of S21..S24. Roles shift by one each
		// step, so after 20 steps they are back in order for the next round.
		D = FF0 (E, A, B, C, D,  K0,   X[0],  S11);  A = rotateLeft(A,10);
		C = FF0 (D, E, A, B, C,  K0,   X[1],  S12);  E = rotateLeft(E,10);
		B = FF0 (C, D, E, A, B,  K0,   X[2],  S13);  D = rotateLeft(D,10);
		A = FF0 (B, C, D, E, A,  K0,   X[3],  S14);  C = rotateLeft(C,10);
		E = FF0 (A, B, C, D, E,  K0,  X[19],  S15);  B = rotateLeft(B,10);
		D = FF0 (E, A, B, C, D,  K0,   X[4],  S16);  A = rotateLeft(A,10);
		C = FF0 (D, E, A, B, C,  K0,   X[5],  S17);  E = rotateLeft(E,10);
		B = FF0 (C, D, E, A, B,  K0,   X[6],  S18);  D = rotateLeft(D,10);
		A = FF0 (B, C, D, E, A,  K0,   X[7],  S19);  C = rotateLeft(C,10);
		E = FF0 (A, B, C, D, E,  K0,  X[16],  S110); B = rotateLeft(B,10);
		D = FF0 (E, A, B, C, D,  K0,   X[8],  S111); A = rotateLeft(A,10);
		C = FF0 (D, E, A, B, C,  K0,   X[9],  S112); E = rotateLeft(E,10);
		B = FF0 (C, D, E, A, B,  K0,  X[10],  S113); D = rotateLeft(D,10);
		A = FF0 (B, C, D, E, A,  K0,  X[11],  S114); C = rotateLeft(C,10);
		E = FF0 (A, B, C, D, E,  K0,  X[17],  S115); B = rotateLeft(B,10);
		D = FF0 (E, A, B, C, D,  K0,  X[12],  S116); A = rotateLeft(A,10);
		C = FF0 (D, E, A, B, C,  K0,  X[13],  S117); E = rotateLeft(E,10);
		B = FF0 (C, D, E, A, B,  K0,  X[14],  S118); D = rotateLeft(D,10);
		A = FF0 (B, C, D, E, A,  K0,  X[15],  S119); C = rotateLeft(C,10);
		
		
		// Preparing X[i] for transformation
		X[16] = X[3] ^ X[6] ^ X[9] ^ X[12];
		X[17] = X[15] ^ X[2] ^ X[5] ^ X[8];
		X[18] = X[11] ^ X[14] ^ X[1] ^ X[4];
		X[19] = X[7] ^ X[10] ^ X[13] ^ X[0];


		/* Round 2. */
		E = FF1 (A, B, C, D, E, K1, X[18], S10);  B = rotateLeft(B,17);
		D = FF1 (E, A, B, C, D, K1,  X[3], S11);  A = rotateLeft(A,17);
		C = FF1 (D, E, A, B, C, K1,  X[6], S12);  E = rotateLeft(E,17);
		B = FF1 (C, D, E, A, B, K1,  X[9], S13);  D = rotateLeft(D,17);
		A = FF1 (B, C, D, E, A, K1, X[12], S14);  C = rotateLeft(C,17);
		E = FF1 (A, B, C, D, E, K1, X[19], S15);  B = rotateLeft(B,17);
		D = FF1 (E, A, B, C, D, K1, X[15], S16);  A = rotateLeft(A,17);
		C = FF1 (D, E, A, B, C, K1,  X[2], S17);  E = rotateLeft(E,17);
		B = FF1 (C, D, E, A, B, K1,  X[5], S18);  D = rotateLeft(D,17);
		A = FF1 (B, C, D, E, A, K1,  X[8], S19);  C = rotateLeft(C,17);
		E = FF1 (A, B, C, D, E, K1, X[16], S110); B = rotateLeft(B,17);
		D = FF1 (E, A, B, C, D, K1, X[11], S111); A = rotateLeft(A,17);
		C = FF1 (D, E, A, B, C, K1, X[14], S112); E = rotateLeft(E,17);
		B = FF1 (C, D, E, A, B, K1,  X[1], S113); D = rotateLeft(D,17);
		A = FF1 (B, C, D, E, A, K1,  X[4], S114); C = rotateLeft(C,17);
		E = FF1 (A, B, C, D, E, K1, X[17], S115); B = rotateLeft(B,17);
		D = FF1 (E, A, B, C, D, K1,  X[7], S116); A = rotateLeft(A,17);
		C = FF1 (D, E, A, B, C, K1, X[10], S117); E = rotateLeft(E,17);
		B = FF1 (C, D, E, A, B, K1, X[13], S118); D = rotateLeft(D,17);
		A = FF1 (B, C, D, E, A, K1,  X[0], S119); C = rotateLeft(C,17);

		
		X[16] = X[12] ^ X[5] ^ X[14] ^ X[7];
		X[17] = X[0] ^ X[9] ^ X[2] ^ X[11];
		X[18] = X[4] ^ X[13] ^ X[6] ^ X[15];
		X[19] = X[8] ^ X[1] ^ X[10] ^ X[3];
		
		/* Round 3. */
		E = FF2 (A, B, C, D, E, K2, X[18], S10); B = rotateLeft(B,25);
		D = FF2 (E, A, B, C, D, K2,  X[12],S11); A = rotateLeft(A,25);
		C = FF2 (D, E, A, B, C, K2,  X[5], S12); E = rotateLeft(E,25);
		B = FF2 (C, D, E, A, B, K2,  X[14],S13); D = rotateLeft(D,25);
		A = FF2 (B, C, D, E, A, K2,  X[7], S14); C = rotateLeft(C,25);
		E = FF2 (A, B, C, D, E, K2,  X[19],S15); B = rotateLeft(B,25);
		D = FF2 (E, A, B, C, D, K2,  X[0], S16); A = rotateLeft(A,25);
		C = FF2 (D, E, A, B, C, K2,  X[9], S17); E = rotateLeft(E,25);
		B = FF2 (C, D, E, A, B, K2,  X[2], S18); D = rotateLeft(D,25);
		A = FF2 (B, C, D, E, A, K2,  X[11],S19); C = rotateLeft(C,25);
		E = FF2 (A, B, C, D, E, K2,  X[16],S110);B = rotateLeft(B,25);
		D = FF2 (E, A, B, C, D, K2,  X[4], S111);A = rotateLeft(A,25);
		C = FF2 (D, E, A, B, C, K2,  X[13],S112);E = rotateLeft(E,25);
		B = FF2 (C, D, E, A, B, K2,  X[6], S113);D = rotateLeft(D,25);
		A = FF2 (B, C, D, E, A, K2,  X[15],S114);C = rotateLeft(C,25);
		E = FF2 (A, B, C, D, E, K2,  X[17],S115);B = rotateLeft(B,25);
		D = FF2 (E, A, B, C, D, K2,  X[8], S116);A = rotateLeft(A,25);
		C = FF2 (D, E, A, B, C, K2,  X[1], S117);E = rotateLeft(E,25);
		B = FF2 (C, D, E, A, B, K2,  X[10],S118);D = rotateLeft(D,25);
		A = FF2 (B, C, D, E, A, K2,  X[3], S119);C = rotateLeft(C,25);
		
		
		// Preparing X[i] for transformation
		X[16] = X[7] ^ X[2] ^ X[13] ^ X[8];
		X[17] = X[3] ^ X[14] ^ X[9] ^ X[4];
		X[18] = X[15] ^ X[10] ^ X[5] ^ X[0];
		X[19] = X[11] ^ X[6] ^ X[1] ^ X[12];

		/* Round 4. */
		E = FF1 (A, B, C, D, E, K3, X[18], S10); B = rotateLeft(B,30);
		D = FF1 (E, A, B, C, D, K3,  X[7], S11); A = rotateLeft(A,30);
		C = FF1 (D, E, A, B, C, K3,  X[2], S12); E = rotateLeft(E,30);
		B = FF1 (C, D, E, A, B, K3,  X[13],S13); D = rotateLeft(D,30);
		A = FF1 (B, C, D, E, A, K3,  X[8], S14); C = rotateLeft(C,30);
		E = FF1 (A, B, C, D, E, K3,  X[19],S15); B = rotateLeft(B,30);
		D = FF1 (E, A, B, C, D, K3,  X[3], S16); A = rotateLeft(A,30);
		C = FF1 (D, E, A, B, C, K3,  X[14],S17); E = rotateLeft(E,30);
		B = FF1 (C, D, E, A, B, K3,  X[9], S18); D = rotateLeft(D,30);
		A = FF1 (B, C, D, E, A, K3,  X[4], S19); C = rotateLeft(C,30);
		E = FF1 (A, B, C, D, E, K3,  X[16],S110);B = rotateLeft(B,30);
		D = FF1 (E, A, B, C, D, K3,  X[15],S111);A = rotateLeft(A,30);
		C = FF1 (D, E, A, B, C, K3,  X[10],S112);E = rotateLeft(E,30);
		B = FF1 (C, D, E, A, B, K3,  X[5], S113);D = rotateLeft(D,30);
		A = FF1 (B, C, D, E, A, K3,  X[0], S114);C = rotateLeft(C,30);
		E = FF1 (A, B, C, D, E, K3,  X[17],S115);B = rotateLeft(B,30);
		D = FF1 (E, A, B, C, D, K3,  X[11],S116);A = rotateLeft(A,30);
		C = FF1 (D, E, A, B, C, K3,  X[6], S117);E = rotateLeft(E,30);
		B = FF1 (C, D, E, A, B, K3,  X[1], S118);D = rotateLeft(D,30);
		A = FF1 (B, C, D, E, A, K3,  X[12],S119);C = rotateLeft(C,30);

		// Feed-forward: the round output is added to the prior state, wrapping modulo 2^32.
		H[0] = H[0] + A;
		H[1] = H[1] + B;
		H[2] = H[2] + C;
		H[3] = H[3] + D;
		H[4] = H[4] + E;

		// erase X array not to have any more information left in memory.
		for( i = 0 ; i<X.length ; i++)
		{
			// This also clears X[14] and X[15]. Every caller refills X[0..15] before the next
			// processBlock.
			X[i] = 0;
		}
	}

}
