/*
 * Derives a key in PKCS#5 PBKDF2 style. For each output block number i, it MACs the salt followed
 * by i under the password, then re-MACs the last output iterationCount-1 more times and XORs every
 * result into the block. The blocks are joined and the last one is cut short to reach dkLen. The
 * constructors take either a caller's Mac or HMACwithSHA1 from LordaraProvider.
 */
package com.lordara.provider.pkcs.pkcs5;

import com.lordara.provider.AutoJCE;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.provider.crypto.mac.HMACKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Mac;
import javax.crypto.spec.PBEParameterSpec;

/**
 * PBKDF2 - PKCS#5 v2.0 Password Based Key Derivation Function 2
 * <p>
 * This class produces key for single session.
 */
public class PBKDF2 extends PBKDF {
	protected Mac mac = null;

	public PBKDF2(PBEKey pbeKey, PBEParameterSpec pbeParameter, Mac mac, int derivedKeyLength) {
		this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec) AutoJCE.toJCEX(pbeParameter), mac,
				derivedKeyLength);
	}

	public PBKDF2(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter, Mac mac,
			int derivedKeyLength) {
		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		setMac(mac);
		setPassword(pbeKey);
	}

	public PBKDF2(PBEKey pbeKey, PBEParameterSpec pbeParameter, int derivedKeyLength)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		this(pbeKey, (com.lordara.cryptox.spec.PBEParameterSpec) AutoJCE.toJCEX(pbeParameter),
				derivedKeyLength);
	}

	public PBKDF2(PBEKey pbeKey, com.lordara.cryptox.spec.PBEParameterSpec pbeParameter, int derivedKeyLength)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		setSalt(pbeParameter.getSalt());
		setIterationCount(pbeParameter.getIterationCount());
		setDerivedKeyLength(derivedKeyLength);
		// LordaraProvider must be registered; otherwise getInstance throws
		// NoSuchProviderException.
		setMac(Mac.getInstance("HMACwithSHA1",
				LordaraProvider.NAME));
		setPassword(pbeKey);
	}

	public void setMac(Mac mac) {
		this.mac = mac;
	}

	public byte[] process() {
		int hLen = mac.getMacLength();
		// The block count is dkLen/hLen rounded up, and rBlocks is how many bytes of the last
		// block are used. For example, dkLen 32 with a 20-byte MAC gives 2 blocks, taking 12 bytes
		// from the second. A dkLen of 0 gives no blocks and an empty key.
		int lBlocks = (int) Math.ceil(((float) dkLen / hLen));
		int rBlocks = dkLen - (lBlocks - 1) * hLen;
		int outLen = 0;
		byte[] derivedKey = new byte[dkLen];
		byte[] F = new byte[hLen];
		HMACKey passwordKey = new HMACKey(password);
		for (int i = 1; i <= lBlocks; i++) {
			try {
				// Re-initializing with the password key starts each MAC fresh before the salt is
				// fed in.
				mac.init(passwordKey);
			} catch (InvalidKeyException e) {
				// Nope, will not happen
			}
			mac.update(salt);
			byte[] lArray = new byte[4];
			// The block index is written as 32-bit big-endian, so i=1 becomes bytes 00 00 00 01.
			lArray[0] = (byte) ((i & 0xff000000) >> 24);
			lArray[1] = (byte) ((i & 0x00ff0000) >> 16);
			lArray[2] = (byte) ((i & 0x0000ff00) >> 8);
			lArray[3] = (byte) ((i & 0x000000ff));
			byte[] U = mac.doFinal(lArray);
			// F starts as U_1 and collects the XOR of every later U.
			System.arraycopy(U, 0, F, 0, hLen);
			for (int c = 1; c < iterationCount; c++) {
				// int c = 1 because U_1 = PRF(Password, Salt||BigEndian(i))
				// is already done
				try {
					mac.init(passwordKey);
				} catch (InvalidKeyException e) {
					// Nope, will not happen
				}
				U = mac.doFinal(U);
				for (int k = 0; k < hLen; k++) {
					F[k] ^= U[k];
				}
			}
			if (i != lBlocks) {
				System.arraycopy(F, 0, derivedKey, outLen, hLen);
				outLen += hLen;
			} else {
				// Only the final block is truncated, to rBlocks bytes.
				System.arraycopy(F, 0, derivedKey, outLen, rBlocks);
				outLen += rBlocks;
			}
		}
		return derivedKey;
	}
}
