package com.lordara.license;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
  * 호출한 클래스 정보와 해당 메소드 정보를 얻기 위해 사용되는 스텍 정보를 분석하는 클래스
  * 이 함수로 부터 분석해서 나온 정보는 클래스 및 메소드를 구분할 수 있도록 해준다.
  */
public class StackTrace {
	private static int STATIC_STACK_POS = -1;

	String className = null;
	String methodName = null;

	/**
	 * 쓰레드 정보는 참조된 Class 와 참조된 method 정보를 알 수 있다.
	 */
	public StackTrace() {
		String[] parsed = parseStack();

		if (parsed != null) {
			className = parsed[0];
			methodName = parsed[1];
		}
	}

	/**
	 * 호출한 쓰레드의 클래스 이름을 알려준다.
	 *
	 * @return 쓰레드 클래스
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * 호출한 쓰레드의 메소드 이름을 알려준다.
	 *
	 * @return 쓰레드 메소드
	 */
	public String getMethodName() {
		return methodName;
	}


	/*
	 * 클래스 이름과 메소드만을 뽑아내기 위해 문자열을 조작하게 된다.
	 */
	private String[] parseStack() {
		if (LocalSystem.getJavaVersion() >= (float)1.4) {
			return getStackJ14H();
		} else {
			Throwable throwable = new Throwable();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			String parsed = sw.toString();
			// The text offset is found in the first trace and reused for every later one. It holds
			// only while later traces share that layout.
			if (STATIC_STACK_POS == -1) {
				STATIC_STACK_POS = parsed.indexOf("at ",
					parsed.indexOf(" com.lordara.license.v2x.LicenseVerifier_v203.doVerify")) + 3;

				if (STATIC_STACK_POS == -1) {
					return null;
				}
			}

			int endPos = parsed.indexOf("(", STATIC_STACK_POS);
			int lastMeth = parsed.lastIndexOf(".", endPos);
			String[] result = new String[2];
			result[0] = parsed.substring(STATIC_STACK_POS, lastMeth);
			result[1] = parsed.substring(lastMeth + 1, endPos);
			return result;
		}
	}

	private String[] getStackJ14H() {
		StackTraceElement[] tea = new Throwable().getStackTrace();
		String[] result = new String[2];
		// Frames 0 to 3 are this method, parseStack, the constructor, and the method that created
		// the StackTrace. Frame 4 is therefore that method's caller. Adding a wrapper call shifts
		// this index.
		int index = 4;
		result[0] = tea[index].getClassName();
		result[1] = tea[index].getMethodName();
		return result;
	}
}
