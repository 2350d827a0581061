/*
 * Keeps a certificate and a private key together; the constructor stores both references as
 * passed, and the two getters return those same references.
 */
package com.lordara.pki.pkcs12;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 *	a private key and its certificate, as PKCS12 pairs them
 */
public class CertificateAndPrivateKey
{
	private Certificate certificate;
	private PrivateKey privateKey;

	/**
	 * Neither argument is checked, so a null is stored and later returned unchanged.
	 */
	public CertificateAndPrivateKey (Certificate certificate, PrivateKey privateKey)
	{
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public Certificate getCertificate ()
	{
		return certificate;
	}

	public PrivateKey getPrivateKey ()
	{
		return privateKey;
	}
}
