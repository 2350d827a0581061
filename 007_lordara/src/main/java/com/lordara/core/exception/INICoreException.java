package com.lordara.core.exception;

/**
 * INISAFECore 의 기능 수행 중에 발생하는 예외.
 */
public class INICoreException extends Exception {
	private String errorCode = null;

	public INICoreException() {
		super();
	}

	/**
	 * @param message 예외 상황을 설명하는 메시지.
	 */
	public INICoreException(String message) {
		super(message);
	}

	/**
	 * @param e 원인이 된 예외.
	 */
	public INICoreException(Exception e) {
		super(e);
	}

	/**
	 * @param errorCode 오류 코드.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @return 오류 코드. 설정되지 않았으면 null.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
