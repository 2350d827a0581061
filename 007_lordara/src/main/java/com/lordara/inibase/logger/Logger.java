/*
 * Thin wrapper over a log4j 1.x logger that adds a notice level; every call passes FQCN so that
 * log4j skips this class when it finds the caller's location.
 */
package com.lordara.inibase.logger;

/**
 * 이름 붙은 로거. PropertyConfigurator 로 설정한 log4j 로거에 기록한다.
 */
public class Logger {

	/**
	 * Passed as the caller's class name, so location info such as file and line points at the code
	 * that calls this wrapper, not at the wrapper.
	 */
	private static final String FQCN = Logger.class.getName();

	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	/**
	 * Each call creates a new wrapper, but log4j shares the underlying logger for each name.
	 */
	public static Logger getLogger(String name) {
		return new Logger(org.apache.log4j.Logger.getLogger(name));
	}

	/**
	 * Accepts only this package's Level, so the custom NOTICE and the redeclared levels are the
	 * ones that can be set.
	 */
	public void setLevel(Level level) {
		logger.setLevel(level);
	}

	public void fatal(Object message) {
		logger.log(FQCN, Level.FATAL, message, null);
	}

	public void fatal(Object message, Throwable t) {
		logger.log(FQCN, Level.FATAL, message, t);
	}

	public void error(Object message) {
		logger.log(FQCN, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		logger.log(FQCN, Level.ERROR, message, t);
	}

	public void warn(Object message) {
		logger.log(FQCN, Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		logger.log(FQCN, Level.WARN, message, t);
	}

	/**
	 * Emitted when the effective threshold is NOTICE or lower; for example it is logged at INFO
	 * (20000) but not at WARN (30000).
	 */
	public void notice(Object message) {
		logger.log(FQCN, Level.NOTICE, message, null);
	}

	public void notice(Object message, Throwable t) {
		logger.log(FQCN, Level.NOTICE, message, t);
	}

	public void info(Object message) {
		logger.log(FQCN, Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		logger.log(FQCN, Level.INFO, message, t);
	}

	public void debug(Object message) {
		logger.log(FQCN, Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		logger.log(FQCN, Level.DEBUG, message, t);
	}
}
