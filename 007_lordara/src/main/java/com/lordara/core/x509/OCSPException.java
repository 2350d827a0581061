package com.lordara.core.x509;

/** 
 * OCSP 처리 중에 발생할 수 있는 예외를 명시화한 Exception class.
 */
public class OCSPException extends Exception {
	private String code;
	
	/**
	 * default constructor
	 */
	public OCSPException() {
	}
	
	/**
	 * constructor
	 * @param detail 예외 상황을 설명하는 메시지.
	 */
	public OCSPException(java.lang.String detail){
		super(detail);
	}
	
	/**
	 * constructor
	 * @param errcode 오류 코드.
	 * @param detail 예외 상황을 설명하는 메시지.
	 */
	public OCSPException(java.lang.String errcode, java.lang.String detail){
		// Only this constructor sets the error code. The other constructors leave getErrorCode()
		// returning null.
		super(detail);
		this.code = errcode;
	}

	/**
	 * constructor
	 * @param ex 원인이 된 예외.
	 */
	public OCSPException(java.lang.Exception ex){
		// Only the cause's toString() text is kept as the message. The cause itself is not
		// attached.
		super(ex.toString());
	}
	
	/**
	 * Return Error Code String
	 * @return String
	 */
	public String getErrorCode() {
		return this.code;
	}
}
