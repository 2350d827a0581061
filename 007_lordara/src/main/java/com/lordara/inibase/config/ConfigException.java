/*
 * Raised by Config's typed getters and file merging; it carries a message and optionally a cause.
 */
package com.lordara.inibase.config;

public class ConfigException extends JengaException {

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Exception e) {
		super(message, e);
	}
}
