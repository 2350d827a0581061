/*
 * Produces SecureRandom output from a DESede cipher in ECB mode without padding, keyed once with
 * random bytes at construction. Each processStage call encrypts the current time into data,
 * encrypts data XOR seed into one 8-byte output block, then encrypts data XOR that block into the
 * next seed. The fields data, temp and seed therefore change on every call. engineNextBytes fills
 * its buffer through processStage, and engineSetSeed replaces the seed.
 */
package com.lordara.provider.crypto.random;

import com.lordara.provider.crypto.LordaraProvider;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

public class X9_17 extends SecureRandomSpi {
	/** 3key로 구성된 3DES키 */
	protected byte[] key = null;
	/** DESede의 블럭 길이 */
	protected final int DESEDE_BLOCKSIZE = 8;
	/** 시드. DESEDE_BLOCKSIZE의 길이여야 한다. */
	protected byte[] seed = new byte[DESEDE_BLOCKSIZE];
	
	protected com.lordara.cryptox.Cipher cipher;
	protected byte[] data = new byte[DESEDE_BLOCKSIZE];
	protected byte[] temp = new byte[DESEDE_BLOCKSIZE];
	
	public X9_17() {
		SecureRandom rnd = new SecureRandom();
		key = new byte[24];
		rnd.nextBytes(key);
		// Copies the first 8 key bytes over the last 8, so the third DESede subkey equals the
		// first.
		System.arraycopy(key, 0, key, 16, 8);

		try {
			cipher = com.lordara.cryptox.Cipher.getInstance("DESede/ECB/NoPadding",
					LordaraProvider.NAME);
			com.lordara.cryptox.SecretKeyFactory factory = 
				com.lordara.cryptox.SecretKeyFactory.getInstance("DESede", 
						LordaraProvider.NAME);
			com.lordara.cryptox.SecretKey desedeKey = factory.generateSecret(
					new com.lordara.cryptox.spec.DESedeKeySpec(key));

			cipher.init(com.lordara.cryptox.Cipher.ENCRYPT_MODE, desedeKey, (SecureRandom) null);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 난수를 생성한다.
	 * @param numBytes 난수의 길이
	 * @return numBytes 길이의 난수
	 */
	protected byte[] engineGenerateSeed(int numBytes) {
		byte[] output = new byte[numBytes];

		engineNextBytes(output);

		// Each output byte is XORed with the seed byte at i mod 8, e.g. output[9] with seed[1].
		for (int i = 0; i < output.length; i++)
			output[i] = (byte) ((int) output[i] ^ (int) seed[i % DESEDE_BLOCKSIZE]);

		return (output);
	}

	/**
	 * 난수를 생성한다.
	 * @param output output 길이의 난수가 생성된다.
	 */
	protected void engineNextBytes(byte[] output) {
		int numLoops = output.length;

		while (numLoops > 0) {
			// advance seed
			if (numLoops >= DESEDE_BLOCKSIZE) {
				processStage(output, output.length - numLoops);
				numLoops -= DESEDE_BLOCKSIZE;
			} else {
				byte[] block = new byte[DESEDE_BLOCKSIZE];
				processStage(block, 0);
				System.arraycopy(block, 0, output, output.length - numLoops,
						numLoops);
				numLoops = 0;
			}
		}
	}

	/**
	 * 시드를 설정한다.
	 * @param input 새로운 시드.
	 */
	protected void engineSetSeed(byte input[]) {
		for (int i = 0; i < seed.length; i++)
			seed[i] = 0;

		// Input longer than 8 bytes folds in by XOR at i mod 8, so input[8] combines with
		// input[0].
		for (int i = 0; i < input.length; i++)
			seed[i % DESEDE_BLOCKSIZE] = (byte) ((int) input[i] ^ (int) seed[i
					% DESEDE_BLOCKSIZE]);
	}

	protected void processStage(byte[] bytes, int index) {
		// The current time in milliseconds fills the 8-byte data block, least significant byte
		// first.
		long date = System.currentTimeMillis();
		data[0] = (byte) (date & 0xFF);
		data[1] = (byte) ((date & 0xFF00) >>> 8);
		data[2] = (byte) ((date & 0xFF0000) >>> 16);
		data[3] = (byte) ((date & 0xFF000000) >>> 24);
		data[4] = (byte) ((date & 0xFF00000000L) >>> 32);
		data[5] = (byte) ((date & 0xFF0000000000L) >>> 40);
		data[6] = (byte) ((date & 0xFF000000000000L) >>> 48);
		data[7] = (byte) ((date & 0xFF00000000000000L) >>> 56);

		try {
			if (null == cipher)
				throw new NullPointerException("cipher is null");

			cipher.doFinal(data, 0, DESEDE_BLOCKSIZE, data, 0);

			for (int i = 0; i < data.length; i++) {
				temp[i] = (byte) (((int) (data[i])) ^ ((int) seed[i]));
			}

			cipher.doFinal(temp, 0, DESEDE_BLOCKSIZE, bytes, index);

			for (int i = 0; i < data.length; i++) {
				// The new seed is built from data XOR the block just written at index, so it
				// depends on each output block.
				temp[i] = (byte) (((int) (data[i])) ^ ((int) bytes[i + index]));
			}

			cipher.doFinal(temp, 0, DESEDE_BLOCKSIZE, seed);

		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (ShortBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
