/*
 * Builds a seed-driven one-to-one substitution over 94 printable ASCII characters and uses it to
 * scramble or restore typed text. It also decrypts extended E2E values block by block. make fills
 * perCharSet from a deterministic random sequence, so tables built from the same seed hold the
 * same mapping, and decode undoes encode. Position j of originCharSet always pairs with position j
 * of perCharSet. ext_decrypt does not use this mapping; it needs only sessionKey and the
 * class-wide algorithm name.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.cryptox.util.Base64Util;
import com.lordara.cryptox.util.Hex;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

/**
 * 확장 E2E 에서 사용하는 Permutation(치환) table 클래스 
 * 시드 값으로부터 생성되는 문자 치환 테이블
 * 
 */
public class IniPluginPermutationTable implements Serializable {
	/**
	 * Source alphabet in four runs: 10 digits, 26 upper case, 26 lower case and 32 symbols. This
	 * order must match the literal and the group sizes used in make.
	 */
	private char[] originCharSet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".toCharArray();
	private char[] perCharSet = new char[94];
	private byte[] sessionKey = null;
	/**
	 * This field is static, so the four-argument constructor changes the algorithm for every
	 * instance, including ones already built.
	 */
	private static String e2e_encrypt_alg ="SEED/ECB/NoPadding";
	
	IniPluginLogger logger = null;

	/**
	 * 생성자. 치환테이블 생성 
	 * @param seed 'E2E 시드 값'
	 * @param sessionKey
	 */
	public IniPluginPermutationTable (int seed, byte[] sessionKey)
	{
		make(seed);
		this.sessionKey=sessionKey;
	}
	
	public IniPluginPermutationTable (int seed, byte[] sessionKey, IniPluginLogger logger)
	{
		
		this.sessionKey = sessionKey;
		this.logger = logger;
		make(seed);
	}
	
	public IniPluginPermutationTable(int seed, byte[] sessionKey, String e2e_encrypt_alg, IniPluginLogger logger) {
		this.sessionKey = sessionKey;
		this.logger = logger;
		IniPluginPermutationTable.e2e_encrypt_alg = e2e_encrypt_alg;
		make(seed);
	}
	/**
	 * 치환테이블생성. 초기화 함수. 
	 * @param seed
	 */
	public void make(int seed)
	{ 
		
		int a = 0;
		IniPluginE2ERandom rn = new IniPluginE2ERandom();
		rn.init(seed);
		// Remaining size of each character group. It is decremented as characters are drawn, so
		// the modulo below always picks among the characters still left.
		int[] arr = {10, 26, 26, 32};
		String before = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
		
		//1. arr의 문자 그룹(숫자, 대문자, 소문자, 특수문자)만큼 루프 
		for (int i = 0; i < arr.length; i++) {
			//1.1 그룹의 원래 크기만큼 루프 
			int count = arr[i];
			for(int j = 0; j < count; j++) {
				//1.2 그룹에 남은 문자들 중에서 무작위 위치 선택 
				int num = rn.next() % arr[i];
				perCharSet[a++] = before.charAt(num);
				arr[i] = arr[i]-1; 
				//1.3 치환 후 나머지 문자열로 채워줌.
				before = before.substring(0, num) + before.substring(num + 1);
			}
		}
		
		if(logger != null) {
			if(logger.isDebug())
			{
				logger.debug("", "", "Plugin","원본셋 : " + new String(originCharSet));
				logger.debug("", "", "Plugin","치환셋 : " + new String(perCharSet));
				
			}
		}
	}
	
	/**
	 * 문자열 치환.  
	 * @param str 일반키보드로 읽은 문자열
	 * @return 치환된 문자열
	 */
	public String encode(String str)
	{
		// The output has the same length as the input. A space stays a space. Any other character
		// outside originCharSet becomes '\0', because the inner loop then ends with j equal to the
		// array length.
		if (str == null || str.length() == 0) return str;
		StringBuffer sb = new StringBuffer();
		
		
		for (int i = 0; i < str.length(); i++) 
		{
			boolean success = false;
			int j = 0;
			for( j = 0; j < originCharSet.length; j++ ) 
			{
				if( originCharSet[j] == str.charAt(i) ) 
				{
					sb.append(perCharSet[j]);
					break;
				}
			}
			// A space is not in originCharSet, so this branch must come before the not-found
			// check; otherwise a space would become '\0'.
			if(str.charAt(i) == ' ') {
				logger.debug("", "", "Plugin", "enter space key by user..");
				sb.append(' ');
			} else if( j ==  originCharSet.length )
				sb.append((char)0x0);
		}
		return sb.toString();
	}
	
	public String encode(String str, int min, int max)
	{
		if (str == null || str.length() == 0) return str;
		
		// -1 stands for an open end. Example: "abcd" with min 1 and max -1 gives max 3, so 'a' is
		// copied unchanged and positions 1 to 3 are substituted.
		if (min == -1) min = 0;
		if (max == -1) max = str.length() - 1;
				
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) 
		{
			if (i < min || i > max) {
				sb.append(str.charAt(i));
				continue;
			} else {
				boolean success = false;
				int j=0;
				for( j = 0; j < originCharSet.length; j++ ) 
				{
					if( originCharSet[j] == str.charAt(i) ) 
					{
						sb.append(perCharSet[j]);
						break;
					}
				}
				
				if (str.charAt(i)==' '){
					logger.debug("", "", "Plugin", "enter space key by user..");
					sb.append(' ');
				}
				else if( j ==  originCharSet.length )
					sb.append((char)0x0);
			}
		}
		return sb.toString();
	}
	
	/**
	 * 문자열 복호.
	 * @param str 복호화 하고자 하는 문자열을 보냄
	 * @return 복호화 된 결과 
	 */
	public String decode(String str)
	{
		// This is the reverse lookup: it finds the character in perCharSet and emits the
		// originCharSet entry at that index. Spaces and unknown characters are handled as in
		// encode.
		if (str == null || str.length() == 0) return str;
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < str.length(); i++) 
		{
			boolean success = false;
			int j = 0;
			for( j = 0; j < perCharSet.length; j++ ) 
			{
				if( perCharSet[j] == str.charAt(i) ) 
				{
					
					sb.append(originCharSet[j]);
					break;
				}
			}
			
			if (str.charAt(i)==' '){
				logger.debug("", "", "Plugin", "enter space key by user..");
				sb.append(' ');
			}
			else if( j ==  originCharSet.length )
				sb.append((char)0x0);
		}
			
			
		return sb.toString();
	}
	
	public String decode(String str, int min, int max)
	{
		if (str == null || str.length() == 0) return str;
		
		if (min == -1) min = 0;
		if (max == -1) max = str.length() - 1;
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) 
		{
			if (i < min || i > max) {
				sb.append(str.charAt(i));
				continue;
			} else {
				boolean success = false;
				int j = 0;
				for( j = 0; j < perCharSet.length; j++ ) 
				{
					if( perCharSet[j] == str.charAt(i) ) 
					{
						
						sb.append(originCharSet[j]);
						break;
					}
				}
				
				if (str.charAt(i)==' '){
					logger.debug("", "", "Plugin", "enter space key by user..");
					sb.append(' ');
				}
				else if( j ==  originCharSet.length ){
					sb.append((char)0x0);
				}
			}
		}
				
		return sb.toString();
	}
	
	/**
	 * 확장 E2E 값을 복호화 하는 메소드. 
	 * @param str
	 * @return
	 */
	public String ext_decrypt(String str){
		logger.debug("", "", "plugin", "#############막 들어온 enc ::  " + str);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "#############막 들어온 enc ::  " + str);

		if(str == null){
			return null;
		}
		// Each 24-character Base64 block carries one encrypted character, so the input length must
		// be a whole number of blocks. An empty string passes this check and returns "".
		if( (str.length() > 0) && ((str.length() % 24) > 0)){
			logger.error("", "", "1plugin", "확장 E2E 값의 길이가 올바르지 않아 복호화를 시도할 수 없습니다.(24의 배수가 되어야 함.)" +
					" 길이 정보 : " + str.length());
			logger.error("", "", "2plugin", "전체 암호 메시지 : " + str);
			return null;
		}
		logger.debug("", "", "plugin", "enc value in ext_decrypt ::  " + str);
		StringBuffer sb = new StringBuffer();
		int stPos = 0;
		int endPos = 24;
		int index = 0;
		String tempStr = new String();
		while(stPos < str.length()){
			tempStr = cutBlock(str, stPos, endPos);
			byte[] decryptedData = null;
			logger.debug("", "", "plugin", "tempStr 24byte로 자른 값 ::  "+ tempStr);
			byte[] enc;
			try {
				enc = Base64Util.decode(tempStr.getBytes());
			} catch (Exception e) {
				logger.error("", "", "3plugin", "확장 E2E 값 중 " + index + " 번째 암호문의 Base64 Decoding 에 실패했습니다.");
				logger.error("", "", "4plugin", "현재 암호 메시지 : " + tempStr);
				return sb.toString();
			}

			try {
				// Decrypts one block with the session key. Byte 0 of the plaintext is the
				// character and byte 1 is its position in the sequence.
				decryptedData = new INICipher().Symmetric_decrypt(sessionKey, "dummyvalude".getBytes(), e2e_encrypt_alg,"SEED", enc, "Lordara");
				logger.debug("", "", "dec_plugin", "dec[1] :: " + decryptedData[1]);
				// Blocks must decrypt to indices 0, 1, 2 and so on, in order. On a mismatch, a
				// Base64 failure or a cipher error, the characters decoded so far are returned
				// rather than null.
				if(decryptedData[1] == index){
					sb.append((char)(decryptedData[0]));
				} else {
					logger.error("", "", "4plugin", "확장 E2E 값 중 " + index + " 번째 암호문의 index 가 올바르지 않습니다. 복호화 결과 index : " + 
							decryptedData[1]
			);
					return sb.toString();
				}
	        } catch (NoSuchAlgorithmException e) {
	        	logger.error("", "", "plugin", "[" + e2e_encrypt_alg + "] 알고리즘을 찾을 수 없습니다.");
				return sb.toString();
			} catch( Exception e ) {
				logger.error("", "", "5plugin", "확장 E2E 값을 복호화 하던 도중 오류가 발생했습니다.");
				logger.error("", "", "6plugin", "전체 암호 메시지 : " + str);
				logger.error("", "", "7plugin", "암호 알고리즘 : [" + e2e_encrypt_alg + "]");
				logger.error("", "", "8plugin", "현재 암호 메시지 : " + tempStr);
                return sb.toString();
			}
            
            // Advances to the next block. For a 72-character input the loop reads [0,24), [24,48)
            // and [48,72) with index 0, 1 and 2.
            index++;
			stPos = endPos;
			endPos += 24;
		}
		logger.debug("", "", "ext_decrypt", "복호화 결과 길이 ::  " + sb.length());
		return sb.toString();
	}
	

	private String cutBlock(String source, int begin, int end){return source.substring(begin, end);}
}
