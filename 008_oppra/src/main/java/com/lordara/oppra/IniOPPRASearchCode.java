package com.lordara.oppra;

/**
 *	조회 코드값 지정 클래스
 *
 */

public class IniOPPRASearchCode {
	/**
	 * Search codes are strings "0" to "3", not int indexes.
	 */
	public static String unKnown = "0";		// Default값 조회
	public static String serial = "1";		// 인증서일련번호로 조회
	public static String pcid = "2";		// PCID로 조회
	public static String id = "3";			// 아이디로 조회 
}
