/*
 * Derives key, IV or MAC key bytes from a password and salt using the PKCS#12 scheme. A buffer is
 * built from a v-byte block filled with the purpose byte, then salt and password, each repeated to
 * a multiple of v. That buffer is hashed iteration-count times, and the output is appended to the
 * result. Each v-byte block of the salt and password part is then increased by the output plus
 * one. These steps repeat until dkLen bytes are filled.
 */
package com.lordara.pki.pkcs12;

import com.lordara.provider.AutoJCE;
import com.lordara.provider.pkcs.pkcs5.PBEKey;
import com.lordara.provider.pkcs.pkcs5.PBKDF;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

import javax.crypto.spec.PBEParameterSpec;

public class PBKDFForPKCS12 extends PBKDF {
	public static final byte KEY_MATERIAL = 0x01;
	public static final byte INITIAL_VECTOR = 0x02;
	public static final byte MAC_KEY_MATERIAL = 0x03;

	private int ceil(int sp, int v) {
		int ret = sp / v;
		if (sp % v != 0)
			ret++;
		return ret;
	}

	/**
	 * Fills tgt from offset for splen bytes by cycling through src; with splen 0 nothing is read,
	 * so an empty salt or password is allowed.
	 */
	public void genI(byte src[], byte tgt[], int offset, int splen) {
		for (int i = offset, j = 0; i < splen + offset; i++) {
			tgt[i] = src[j++];
			if (j >= src.length)
				j = 0;
		}
	}

    // process function for jce spec
	public byte[] process(PBEKey pbeKey, PBEParameterSpec jcePbeParameter,
                          MessageDigest messageDigest, int derivedKeyLength,
                          byte purpose) throws InvalidParameterException {
        com.lordara.cryptox.spec.PBEParameterSpec pbeParameter =
            (com.lordara.cryptox.spec.PBEParameterSpec)AutoJCE.toJCEX( jcePbeParameter );

        return process(pbeKey, pbeParameter, messageDigest, derivedKeyLength,
                       purpose);
    }
    
    // process function for system spec
	public byte[] process(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter,
						  MessageDigest messageDigest, int derivedKeyLength,
						  byte purpose) throws InvalidParameterException {
		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		setPassword(pbeKey);

		int i; // A_c

		// Worked example: an 8-byte salt and 10-byte password with v=64 give slen=64 and plen=64,
		// so DI holds 192 bytes. SHA1 with dkLen 24 gives c=2 and k=2.
		int s = salt.length;
		int p = password.length;
		int u;
		int v;
		// The exact digest name picks u, the output size, and v, the block size; any other name
		// falls back to 20 and 64.
		if (messageDigest.getAlgorithm().equals("SHA1")) {
			u = 20;
			v = 64;
		} else if (messageDigest.getAlgorithm().equals("MD5") ||
				   messageDigest.getAlgorithm().equals("MD2")) {
			u = 16;
			v = 64;
		} else {
			// should be changed !!
			u = 20;
			v = 64;
		}

		int slen = v * ceil(s, v);
		int plen = v * ceil(p, v);

		byte DI[] = new byte[v + slen + plen];

		for (i = 0; i < v; i++) {
			DI[i] = purpose;
		}

		// concatenating S and P
		genI(salt, DI, v, slen);
		genI(password, DI, v + slen, plen);

		int c = ceil(dkLen, u); // A_3
		int k = ceil(s, v) + ceil(p, v); // A_5
		byte Ij[] = new byte[v]; // A_8
		byte B1[] = new byte[v]; // A_8
		BigInteger ONE = new BigInteger("1");
		byte keymaterial[] = new byte[dkLen];
		int m = 0;

		for (i = 0; i < c; i++) { // A_3
			byte digested[] = messageDigest.digest(DI);
			for (int j = 1; j < iterationCount; j++) { // A_4
				digested = messageDigest.digest(digested);
			}

			// The last round copies only the bytes still missing, so keymaterial is never overrun.
			if (digested.length > dkLen - m) {
				System.arraycopy(digested, 0, keymaterial, m, dkLen - m);
				m += dkLen - m;
			} else {
				System.arraycopy(digested, 0, keymaterial, m, digested.length);
				m += digested.length;
			}

			if (dkLen - m == 0)
				return keymaterial;

			// B is the digest repeated cyclically to v bytes, read as an unsigned integer; BB is
			// B+1.
			genI(digested, B1, 0, v); //A_6

			BigInteger BB = new BigInteger(1, B1);

			BB = BB.add(ONE);

			for (int j = 0; j < k; j++) {
				System.arraycopy(DI, v + j * v, Ij, 0, v); // A_8
				BigInteger I = new BigInteger(1, Ij);
				I = I.add(BB); // A_8 sum
				byte itemp[] = I.toByteArray();
				// The sum of two v-byte values needs at most v+1 bytes. Dropping the leading byte
				// keeps the value modulo 2^(8v), and shorter results are left-padded with zeros.
				if (itemp.length > v) {
					System.arraycopy(itemp, 1, DI, v + j * v, v);
				} else if (itemp.length < v) {
					System.arraycopy(itemp, 0, DI, v + j * v + v -
									 itemp.length, itemp.length);
					for (int l = 0; l < v - itemp.length; l++) {
						DI[v + j * v + l] = 0;
					}
				} else {
					System.arraycopy(itemp, 0, DI, v + j * v, v);
				}
			}
		}
		return keymaterial;
	}

	public byte[] process() {
		return null;
	}
}
