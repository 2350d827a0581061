package com.lordara.pki.pkcs12;

import com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo;

import java.security.cert.Certificate;
import java.util.Date;

/**
 *	a key entry of the PKCS12KeyStore: the password-encrypted private key
 *	and its certificate chain
 */
public class PrivateKeyEntry extends KeyStoreEntry
{
	private EncryptedPrivateKeyInfo privateKey;
	private Certificate[] chain;

	public PrivateKeyEntry (EncryptedPrivateKeyInfo privateKey, Certificate[] chain, Date creationDate)
	{
		super (creationDate);
		this.privateKey = privateKey;
		this.chain = chain;
	}

	public EncryptedPrivateKeyInfo getPrivateKey ()
	{
		return privateKey;
	}

	public Certificate[] getCertificateChain ()
	{
		return chain;
	}
}
