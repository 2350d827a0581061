package com.lordara.provider.crypto.kcdsa;

import java.security.DigestException;
import java.security.MessageDigest;

/**
 * Helpers shared by the KCDSA parameter and key pair generators.
 */
public class KCDSAUtility {
	/*
	 *  MASK[0] = 0xFF, MASK[1] = 0x7F, MASK[2] = 0x3F...
	 *  the leading byte of a big-endian number is bit-anded with one of
	 *  these to keep only the wanted number of bits.
	 */
	static final byte MASK [] = {
			(byte) 0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01
	};

	/*
	 * KCDSA pseudo-random function: fills the right end of buf with
	 * H(s || 0), H(s || 1), ... (counting back from the end) and its front with
	 * the low bytes of the last H(s || k), leaving exactly 'bits' bits.
	 */
	public static void PRNG(byte s [], byte buf [], int bits, MessageDigest md)
		throws DigestException
	{
		int hLen = md.getDigestLength();
		int k = bits / (hLen * 8);
		int r = bits % (hLen * 8);
		int lastBytes;
		byte tblk[] = new byte [hLen];

		if( r % 8 != 0 ){
			lastBytes = r / 8 + 1;
		}
		else{
			lastBytes = r / 8 ;
		}
		for( int i = 0; i < k ; i ++ ){
			md.update( s );
			md.update( (byte) i );
			md.digest(buf, buf.length - hLen*(i+1), hLen);
		}

		md.update( s );
		md.update( (byte) k );
		md.digest(tblk, 0, hLen);
		System.arraycopy(tblk, hLen - lastBytes, buf, 0, lastBytes);

		buf[0] &= MASK [r % 8];
	}
}
