/*
 * Derives the two values that extended E2E needs from a custom index, a partner index and a
 * seedUrl value: an integer seed for the permutation table and a 16-byte session key. Both start
 * from makeCustomMS and makePartnerMS. Both also depend on the static hash algorithm and logger,
 * which setSeedManagerLogger replaces for every later call.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.util.LogUtil;
import com.lordara.cryptox.util.Hex;

import java.math.BigInteger;

/**
 * SEED 값을 통해 실제 사용될 시드 값과 시드 값을 통해 세션 키를 생성하는 클래스
 */

public final class IniPluginSeedManager {
	private static int[] s_box = {
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000, 0x00000000
	};
	private static int[] p_box = {
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000, 0x00000000,
		0x00000000, 0x00000000, 0x00000000
	};
	
	static IniPluginLogger logger = null;
	static String hashalg = "MD5";
	
	public static void setSeedManagerLogger(IniPluginLogger logger, String hashalg) {
		IniPluginSeedManager.logger = logger;
		IniPluginSeedManager.hashalg = hashalg;
	}
	
	/**
	 * Returns null on null input or when the digest fails, logging the error instead of throwing.
	 */
	private static synchronized byte[] hash(byte[] data) {
		if(data==null) return null;
		
		try {
			return new INIMessageDigest().doDigest(data, hashalg);
		} catch (Exception e) {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에서 hash 함수를 수행하는 도중 오류가 발생했습니다. 상세오류 : ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
			return null;
		}
	}
	public static int generateSeed(int custom_ms_idx, int partner_ms_idx, int seedUrl)
	{
		int realSeed = -1;
		try{
			int customMs = makeCustomMS(custom_ms_idx);
			int partnerMs = makePartnerMS(partner_ms_idx);
			
			int seed = customMs ^ partnerMs  ^ seedUrl;
			// Clears the sign bit so the seed is non-negative. On any exception the method returns
			// -1, a value a computed seed can never take.
			realSeed = seed & 0x7fffffff;
			
			if(logger.isDebug())
			{
				logger.debug("", "", "plugin", "CustomMS : 0x" + Integer.toHexString(customMs).toUpperCase());
				logger.debug("", "", "plugin", "PartnerMS : 0x" + Integer.toHexString(partnerMs).toUpperCase());
				logger.debug("", "", "plugin", "SeedUrl : 0x" + Integer.toHexString(seedUrl).toUpperCase());
				logger.debug("", "", "plugin", "RealSeed : 0x" + Integer.toHexString(realSeed).toUpperCase());
			}
			return realSeed;
		}catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에 실제 사용될 Seed 값을 계산하는 도중 오류가  발생했습니다. 상세오류 : ");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		return realSeed;
	}
	
	public static byte[] generateSessionKey(int custom_ms_idx, int partner_ms_idx, int seedUrl)
	{
		byte[] sKey = null;
		
		try {
			int customMs = makeCustomMS(custom_ms_idx);
			int partnerMs = makePartnerMS(partner_ms_idx);

			// 1 | seedUrl | customMs | partnerMs | realSeed 를 32비트씩 이어 붙인 값
			BigInteger concatenated = BigInteger.ONE.shiftLeft(32).add(BigInteger.valueOf((long)seedUrl & 0xffffffffL));
			concatenated = concatenated.shiftLeft(32).add(BigInteger.valueOf((long)customMs & 0xffffffffL));
			concatenated = concatenated.shiftLeft(32).add(BigInteger.valueOf((long)partnerMs & 0xffffffffL));
			concatenated = concatenated.shiftLeft(32).add(BigInteger.valueOf((long)((customMs ^ partnerMs  ^ seedUrl) & 0x7fffffff) & 0xffffffffL));
			
			// The leading 1 makes the value exactly 129 bits, so toByteArray always yields 17
			// bytes with 0x01 first, even when seedUrl starts with zero bytes. Skipping byte 0
			// leaves seedUrl, customMs, partnerMs and realSeed as four big-endian words.
			byte[] result = concatenated.toByteArray();
			
			byte[] input = new byte[16];
			for(int i = 0; i < 16; i++)
				input[i] = result[i+1];
			
			byte[] output = new INIMessageDigest().doDigest(input, hashalg);
			byte[] session  = new byte[16];
			
			// The key is the input XORed with the first 16 digest bytes. A digest shorter than 16
			// bytes throws, and the method then returns null.
			for(int i=0 ; i<16 ; i++)
				session[i] = (byte)(input[i] ^ output[i]);
			
			if(logger.isDebug())
			{
				logger.debug("", "", "plugin", "input length    : " + input.length);
				logger.debug("", "", "plugin", "output length   : " + output.length);
			}
			
			sKey = session;
		}catch(Exception e){
			INISAFECore.CoreLogger(INISAFECore.ERROR, "[INISAFE 확장 E2E] SeedManager 에 실제 사용될 SessionKey 값을 계산하는 도중 오류가  발생했습니다. 상세오류 :");
			LogUtil.writeStackTrace(INISAFECore.CoreLogger, e);
		}
		
		return sKey;
	}
	
	public static synchronized int makeCustomMS(int cIdx) { 
		 // The selected table word is repeated four times to fill 16 bytes and then hashed cIdx
		 // times. Example: cIdx 18 selects s_box[2] and applies 18 hashes, while cIdx 0 returns
		 // the word itself. A negative cIdx gives a negative index and throws.
		 int idx = s_box[cIdx % 16]; 
		 int len = 16; 
	
		 byte[] bArr = new byte[len]; 
	
		 for (int i = 0; i < len; i += 4) { 
			 bArr[i] = (byte) ((idx >>> 24) & 0xFF); 
			 bArr[i + 1] = (byte) ((idx >>> 16) & 0xFF); 
			 bArr[i + 2] = (byte) ((idx >>> 8) & 0xFF); 
			 bArr[i + 3] = (byte) (idx & 0xFF); 
		 } 
		
		 for (int i = 0; i < cIdx; i++) { 
			 bArr = hash(bArr); 
		 } 
	
		 // Reassembles the first four bytes of the final digest big-endian. The masks stop each
		 // byte's sign extension from overwriting the higher bits.
		 return (bArr[0] << 24) & 0xFF000000 | (bArr[1] << 16) & 0xFF0000
				 | (bArr[2] << 8) & 0xFF00 | bArr[3] & 0xFF; 
	}
	
	public static int makePartnerMS(int pIdx){
		// The index wraps modulo the 11 table entries. A negative index gives a negative remainder
		// and throws.
		return p_box[pIdx % 11];
	}
}
