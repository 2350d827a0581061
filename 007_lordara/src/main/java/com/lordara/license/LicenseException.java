package com.lordara.license;

/**
 * 라이센스 검증 절차에서 에러가 발생했을때 생성되는 예외이다. 
 */
public class LicenseException extends Exception {
	private static final long serialVersionUID = -7531133894289209943L;
	/**
	 * Each constant below takes the next value, so the codes run from 21 (UNKNOWN_ERROR) to 29
	 * (INVALID_LICENSEFILE).
	 */
	static int CNT_HELPER = 20;
	
	public static final int UNKNOWN_ERROR = ++CNT_HELPER;
	public static final int NOT_EXIST_FILE = ++CNT_HELPER;
	public static final int INVALID_SIGN = ++CNT_HELPER;
	public static final int NOT_GRATED_HOST = ++CNT_HELPER;
	public static final int NOT_VALID_DATE = ++CNT_HELPER;
	public static final int NOT_GRANTED_ACCESS = ++CNT_HELPER;
	public static final int INVALID_JAR_SIGN = ++CNT_HELPER;
	public static final int INVALID_PRODUCT = ++CNT_HELPER;
	public static final int INVALID_LICENSEFILE = ++CNT_HELPER;

	int errCode = 0;
	static String errMsg[] = null;
	
	static {
		msgInit();
	}

	/**
	 * 오류 코드별 라이센스 오류 메시지를 초기화한다.
	 */
	private final static void msgInit(){
		
		// The constants above are initialized before this block runs, so CNT_HELPER now holds the
		// highest code. The array is sized to index every code directly. A new code must be
		// declared above and given a message here.
		errMsg = new String[CNT_HELPER + 1];
		errMsg[UNKNOWN_ERROR] = "Unexpected error";
		errMsg[NOT_EXIST_FILE] = "라이센스 파일이 존재하지 않습니다";
		errMsg[INVALID_SIGN] = "라이센스 파일의 전저서명이 올바르지 않습니다";
		errMsg[NOT_GRATED_HOST] = "라이센스 정책에 포함된 호스트가 아닙니다";
		errMsg[NOT_VALID_DATE] = "라이센스 정책의 유효기간이 만료되었습니다";
		errMsg[NOT_GRANTED_ACCESS] = "라이센스 정책에 허가된 접근이 아닙니다";
		errMsg[INVALID_JAR_SIGN] = "제품의 전자서명이 올바르지 않습니다";
		errMsg[INVALID_PRODUCT] = "라이센스 정책에 포함된 제품이 아닙니다";
		errMsg[INVALID_LICENSEFILE] = "잘못된 라이센스 파일입니다";
	}
	
	/**
	 * 발생한 에러와 이에 해당하는 메시지를 만들어낸다.
	 * @param errCode 라이센스 에러 코드
	 */
	public LicenseException(int errCode) {
		// errCode is meant to be one of the constants above, since the message is looked up by
		// index.
		super("[" + errCode + "] " + errMsg[errCode] );
		this.errCode = errCode;
	}
	
	/**
	 * 발생한 에러와 이에 해당하는 메시지를 만들어낸다.
	 * @param errCode 오류코드
	 * @param message 부가 메시지
	 */
	public LicenseException(int errCode, String message) {	
		super("[" + errCode + "] " + errMsg[errCode] + " (" + message + ")");
		this.errCode = errCode;
	}
	
	/**
	 * 오류 코드를 리턴한다.
	 * @return 라이센스 에러 코드
	 */
	public int getErrorCode() {
		return errCode;
	}
}
