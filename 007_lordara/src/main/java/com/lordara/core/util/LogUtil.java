package com.lordara.core.util;

import com.lordara.inibase.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 로깅 보조 기능.
 */
public class LogUtil {

	/**
	 * 예외의 stack trace 를 logger 에 ERROR 로 기록한다. logger 가 null 이면 기록하지 않는다.
	 * @param logger 기록할 Logger (INISAFECore.CoreLogger 등)
	 * @param t 기록할 예외
	 */
	public static void writeStackTrace(Logger logger, Throwable t) {
		if (logger == null || t == null) {
			return;
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		logger.error(sw.toString());
	}
}
