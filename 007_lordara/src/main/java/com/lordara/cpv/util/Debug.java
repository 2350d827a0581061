package com.lordara.cpv.util;

/**
 * 인증 경로 검증 중 잡은 예외를 debug 가 켜졌을 때만 출력한다 (StoreManager 설정 CRLErrorDebug=1).
 */
public class Debug {

	public static boolean debug = false;

	public static void handleException(Exception e) {
		if (debug && e != null) {
			e.printStackTrace();
		}
	}
}
