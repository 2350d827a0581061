package com.lordara.core.e2e;

/**
 * 확장 E2E 값을 파싱하는 과정 중에, 잘못된 값이라든지의 오류 발생 시 생성되는 예외
 */
public class ExtE2EValueParsingException extends Exception{
	public ExtE2EValueParsingException ()
	{
		// Prefixes the class name so the message alone identifies the error.
		super("ExtE2EValueParsingException");
	}
	
	public ExtE2EValueParsingException(String msg)
	{
		super("ExtE2EValueParsingException: " + msg);
	}
}
