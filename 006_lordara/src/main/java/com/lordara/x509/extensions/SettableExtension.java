package com.lordara.x509.extensions;

import java.security.cert.X509Certificate;

/**
 * An extension that <b>com.lordara.x509.ExtensionFactory</b> can set up
 * from a single configuration value.
 */
public interface SettableExtension {
	/**
	 * Sets this extension from a configuration value.
	 *
	 * @param critical the criticality of this extension
	 * @param value the configured value (the text after "critical", if any)
	 * @param cert the CA certificate, or <code>null</code>
	 * @return <code>true</code> if the extension was set and should be added
	 */
	public boolean loadExtension(boolean critical, String value, X509Certificate cert);
}
