package com.lordara.cpv.util;

/**
 * LDAP URL (RFC 2255: ldap://host:port/dn?attributes?scope?filter?extensions) 의 각 부분.
 * DN 과 filter 는 {@link com.lordara.core.util.LdapURL} 이 나눈다. 없는 부분은 null, 포트가 없으면 -1.
 */
public class LdapURL extends com.lordara.core.util.LdapURL {
	private String host;
	private int port = -1;
	private String attributes;
	private String scope;
	private String extensions;

	/**
	 * @param url LDAP URL
	 * @throws NumberFormatException 포트가 숫자가 아닐 때
	 */
	public LdapURL(String url) {
		super(url);
		int sep = url.indexOf("://");
		String rest = sep < 0 ? url : url.substring(sep + 3);
		int path = rest.indexOf('/');
		String hostPort = path < 0 ? rest : rest.substring(0, path);
		int colon = hostPort.lastIndexOf(':');
		if (colon > -1) {
			port = Integer.parseInt(hostPort.substring(colon + 1));
			hostPort = hostPort.substring(0, colon);
		}
		if (hostPort.length() > 0) {
			host = hostPort;
		}
		if (path > -1) {
			String[] parts = rest.substring(path + 1).split("\\?", -1);
			attributes = part(parts, 1);
			scope = part(parts, 2);
			extensions = part(parts, 4);
		}
	}

	private static String part(String[] parts, int i) {
		return (parts.length > i && parts[i].length() > 0) ? parts[i] : null;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** @return "base", "one" 또는 "sub". 없으면 null. */
	public String getScope() {
		return scope;
	}

	public String getAttributes() {
		return attributes;
	}

	public String getExtensions() {
		return extensions;
	}

	/**
	 * @param host 서버, null 이면 생략
	 * @param port 포트, -1 이면 생략
	 * @param dn DN, null 이면 생략
	 * @return "ldap://host:port/dn" (DN 은 URL 인코딩)
	 */
	public static String toUrlString(String host, int port, String dn) {
		String url = "ldap://" + (host == null ? "" : host) + (port == -1 ? "" : ":" + port);
		if (dn == null) {
			return url;
		}
		try {
			return url + "/" + java.net.URLEncoder.encode(dn, "UTF-8").replaceAll("\\+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return url + "/" + dn;
		}
	}
}
