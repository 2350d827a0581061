package com.lordara.core.util;

/**
 * LDAP URL (RFC 2255: ldap://host:port/dn?attributes?scope?filter?extensions) 의 DN 과 filter.
 */
public class LdapURL {
	private String url;
	private String dn = "";
	private String filter;

	/**
	 * @param url LDAP URL
	 */
	public LdapURL(String url) {
		this.url = url;
		int sep = url.indexOf("://");
		int path = url.indexOf('/', sep < 0 ? 0 : sep + 3);
		if (path < 0) {
			return;
		}
		String[] parts = url.substring(path + 1).split("\\?", -1);
		dn = decode(parts[0]);
		if (parts.length > 3 && parts[3].length() > 0) {
			filter = decode(parts[3]);
		}
	}

	/** @return DN. 없으면 빈 문자열. */
	public String getDN() {
		return dn;
	}

	/** @return filter. 없으면 null. */
	public String getFilter() {
		return filter;
	}

	public String toString() {
		return url;
	}

	private static String decode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		try {
			return java.net.URLDecoder.decode(s.replaceAll("\\+", "%2B"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
