package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;
import java.util.Properties;

/**
 * An extension that <b>com.lordara.x509.ExtensionFactory</b> sets up from
 * several configuration properties sharing one key prefix.
 */
public interface MultiValueExtension {
	/**
	 * Sets this extension from the configuration properties.
	 *
	 * @param critical the criticality of this extension
	 * @param value the configured value (the text after "critical", if any)
	 * @param cert the CA certificate, or <code>null</code>
	 * @param prefix the key prefix of this extension's properties
	 * @param props the configuration properties
	 * @return <code>true</code> if the extension was set and should be added
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate cert,
		String prefix, Properties props);
}
