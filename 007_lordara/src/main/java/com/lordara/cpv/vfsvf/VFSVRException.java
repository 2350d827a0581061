package com.lordara.cpv.vfsvf;

/**
 * OCSP 응답 분석 예외 클래스
 *
 */
public class VFSVRException extends Exception {

    /**
     * Constructors without a code keep "000", the same value requestRAW treats as success, for
     * example the length-check exceptions.
     */
    String code = "000";

    String msg = "";

    /**
     * 생성자
     */
    public VFSVRException() {

    }

    /**
     * 생성자
     * @param message 메시지
     */
    public VFSVRException(String message) {
        super(message);
    }


    /**
     * 생성자
     * @param code 에러 코드
     * @param msg 에러 메세지
     */
	public VFSVRException(String code,String msg) {
		super("ErrorCode("+code+"): "+msg);
		this.code = code;
		this.msg = msg;
    }

	/**
	 * 에러 코드
	 * @return 에러 코드
	 */
	public String getErrCode()
	{
	    return this.code;
	}

    /**
     * 에러 메시지
     * @return 에러 메시지
     */
	public String getErrMsg()
	{
	    return this.msg;
	}
}
