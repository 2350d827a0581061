package com.lordara.x509;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.SubjectAltName;

import java.security.cert.CertificateException;

/**
 * A certificate that names its subject, by the subject DN and the
 * subject alternative names.
 */
public interface X509SubjectName {
	/**
	 * Returns the subject DN.
	 */
	public Name getSubjectName() throws CertificateException;

	/**
	 * Returns the SubjectAltName extension.
	 */
	public SubjectAltName getSubjectAltName() throws CertificateException;
}
