package com.lordara.provider.crypto.random;

import com.lordara.cryptox.SecureRandomSpi;
import com.lordara.provider.crypto.entropy.EntropyAdapter;

import java.math.BigInteger;

/**
 * Random number generator of FIPS 186-2 (Change Notice 1) Appendix 3.1 for
 * general purposes: b = 160, G(t, c) is the SHA-1 compression function,
 * XKEY = (1 + XKEY + x) mod 2^b after each 20-byte block x.
 */
public class FIPS186_2Appendix3 extends SecureRandomSpi {

	private static final int[] T = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
	private static final BigInteger MOD = BigInteger.ONE.shiftLeft(160);

	private BigInteger xkey;
	private byte[] previousBlock;

	/**
	 * Sets XKEY and computes the first block.
	 */
	public synchronized void setXKey(byte[] key) {
		xkey = new BigInteger(1, key).mod(MOD);
		nextBlock();
	}

	/**
	 * The last block computed.
	 */
	public synchronized byte[] getPreviousBlock() {
		return (byte[]) previousBlock.clone();
	}

	public void nextBytes(byte[] bytes) {
		_engineNextBytes(bytes);
	}

	private void nextBlock() {
		byte[] c = new byte[20];
		byte[] v = xkey.toByteArray();
		int n = Math.min(v.length, 20);
		System.arraycopy(v, v.length - n, c, 20 - n, n);
		previousBlock = g(c);
		xkey = xkey.add(BigInteger.ONE).add(new BigInteger(1, previousBlock)).mod(MOD);
	}

	/** G(t, c): SHA-1 compression of c padded with zeros to 512 bits, from H = t */
	private static byte[] g(byte[] c) {
		int[] w = new int[80];
		for (int i = 0; i < 5; i++)
			w[i] = (c[4 * i] & 0xff) << 24 | (c[4 * i + 1] & 0xff) << 16 | (c[4 * i + 2] & 0xff) << 8 | (c[4 * i + 3] & 0xff);
		for (int i = 16; i < 80; i++)
			w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
		int a = T[0], b = T[1], d = T[2], e = T[3], f = T[4];
		for (int i = 0; i < 80; i++) {
			int x;
			if (i < 20)
				x = ((b & d) | (~b & e)) + 0x5A827999;
			else if (i < 40)
				x = (b ^ d ^ e) + 0x6ED9EBA1;
			else if (i < 60)
				x = ((b & d) | (b & e) | (d & e)) + 0x8F1BBCDC;
			else
				x = (b ^ d ^ e) + 0xCA62C1D6;
			x += Integer.rotateLeft(a, 5) + f + w[i];
			f = e;
			e = d;
			d = Integer.rotateLeft(b, 30);
			b = a;
			a = x;
		}
		int[] h = { T[0] + a, T[1] + b, T[2] + d, T[3] + e, T[4] + f };
		byte[] out = new byte[20];
		for (int i = 0; i < 20; i++)
			out[i] = (byte) (h[i >> 2] >>> (24 - 8 * (i & 3)));
		return out;
	}

	protected synchronized void _engineNextBytes(byte[] bytes) {
		if (xkey == null)
			_engineSetSeed(new byte[0]);
		for (int off = 0; off < bytes.length; off += 20) {
			nextBlock();
			System.arraycopy(previousBlock, 0, bytes, off, Math.min(20, bytes.length - off));
		}
	}

	protected byte[] _engineGenerateSeed(int numBytes) {
		byte[] seed = new byte[numBytes];
		_engineNextBytes(seed);
		return seed;
	}

	/**
	 * Adds the seed to XKEY; the first call also takes 160 bits of OS entropy.
	 */
	protected synchronized void _engineSetSeed(byte[] seed) {
		if (xkey == null) {
			byte[] entropy = new EntropyAdapter().collection("SHA1");
			xkey = new BigInteger(1, entropy).mod(MOD);
		}
		if (seed.length > 0)
			xkey = xkey.add(new BigInteger(1, seed)).mod(MOD);
	}
}
