/*
 * Pairs one certificate with the creation date held by KeyStoreEntry; the certificate reference is
 * stored as passed and returned unchanged by getCertificate.
 */
package com.lordara.pki.pkcs12;

import java.security.cert.Certificate;
import java.util.Date;

/**
 *	a trusted certificate entry of the PKCS12KeyStore
 */
public class CertificateEntry extends KeyStoreEntry
{
	private Certificate certificate;

	public CertificateEntry (Certificate certificate, Date creationDate)
	{
		super (creationDate);
		this.certificate = certificate;
	}

	public Certificate getCertificate ()
	{
		return certificate;
	}
}
