/*
 * Common interface for reading configuration values as strings, numbers, booleans, lists or
 * objects, and for merging more entries from a map or a file.
 */
package com.lordara.inibase.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 설정 값을 읽는 공통 인터페이스. ConfigFactory 가 PropertyConfig 또는 XMLConfig 로 만든다.
 */
public interface Config {

	public String get(String key);

	public String get(String key, Object arg);

	public String get(String key, Object[] args);

	public Properties getProperties();

	/**
	 * The typed getters and the file-based putAll declare ConfigException, while get and getList
	 * declare none.
	 */
	public boolean getBoolean(String key) throws ConfigException;

	public int getInt(String key) throws ConfigException;

	public long getLong(String key) throws ConfigException;

	public List getList(String key);

	public void putAll(Map t);

	public void putAll(String filename) throws ConfigException;

	public Object getObject(String key);
}
