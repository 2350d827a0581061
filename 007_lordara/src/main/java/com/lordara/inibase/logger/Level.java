/*
 * Extends log4j 1.x levels with NOTICE at 25000, between WARN (30000) and INFO (20000), and lets
 * log4j configuration parse NOTICE by name.
 */
package com.lordara.inibase.logger;

/**
 * 로그 레벨. log4j 1.x 의 레벨에 NOTICE(WARN 과 INFO 사이)를 더한다.
 */
public class Level extends org.apache.log4j.Level {

	public static final int NOTICE_INT = 25000;

	/**
	 * Redeclares the standard levels as this type with their syslog equivalents; OFF and FATAL
	 * both map to 0.
	 */
	public static final Level OFF = new Level(OFF_INT, "OFF", 0);
	public static final Level FATAL = new Level(FATAL_INT, "FATAL", 0);
	public static final Level ERROR = new Level(ERROR_INT, "ERROR", 3);
	public static final Level WARN = new Level(WARN_INT, "WARN", 4);
	/**
	 * Syslog equivalent 5 sits between WARN's 4 and INFO's 6.
	 */
	public static final Level NOTICE = new Level(NOTICE_INT, "NOTICE", 5);
	public static final Level INFO = new Level(INFO_INT, "INFO", 6);
	public static final Level DEBUG = new Level(DEBUG_INT, "DEBUG", 7);

	protected Level(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * 설정 파일의 "NOTICE#com.lordara.inibase.logger.Level" 을 읽을 때 log4j 가 부른다.
	 */
	public static org.apache.log4j.Level toLevel(String sArg, org.apache.log4j.Level defaultLevel) {
		// The match trims and ignores case; any other text, including null, falls back to log4j's
		// own parsing with the given default.
		if (sArg != null && sArg.trim().equalsIgnoreCase("NOTICE")) {
			return NOTICE;
		}
		return org.apache.log4j.Level.toLevel(sArg, defaultLevel);
	}
}
