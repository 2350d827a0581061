package com.lordara.core.util;

/**
 * 문자열(예: CRL 배포지점 "URI: ldap://host:389/cn=...,c=kr?...")에서 URL 부분을 찾아 나눈다.
 */
public class URLData {
	private String url;
	private String protocol;
	private String server;
	private String relativeFile;

	/**
	 * @param data URL 을 담은 문자열
	 * @throws IllegalArgumentException URL ("protocol://") 이 없을 때
	 */
	public URLData(String data) {
		int sep = data.indexOf("://");
		if (sep < 1) {
			throw new IllegalArgumentException("no URL in [" + data + "]");
		}
		int start = sep;
		while (start > 0 && Character.isLetterOrDigit(data.charAt(start - 1))) {
			start--;
		}
		url = data.substring(start).trim();
		protocol = data.substring(start, sep);
		int path = url.indexOf('/', sep - start + 3);
		server = path < 0 ? url : url.substring(0, path);
		relativeFile = path < 0 ? "" : url.substring(path + 1);
		int query = relativeFile.indexOf('?');
		if (query > -1) {
			relativeFile = relativeFile.substring(0, query);
		}
	}

	/** @return 프로토콜 (예: "ldap") */
	public String getProtocol() {
		return protocol;
	}

	/** @return 서버 부분 URL (예: "ldap://host:389") */
	public String getURL() {
		return server;
	}

	/** @return 서버 다음의 경로, '/' 와 '?' 이후는 뺀 것 (LDAP 이면 DN) */
	public String getRelativeFile() {
		return relativeFile;
	}

	/** @return 찾은 URL 전체 */
	public String toString() {
		return url;
	}
}
