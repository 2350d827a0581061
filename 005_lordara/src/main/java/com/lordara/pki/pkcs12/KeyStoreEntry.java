package com.lordara.pki.pkcs12;

import java.util.Date;

/**
 *	an entry of the PKCS12KeyStore, with its creation date
 */
public abstract class KeyStoreEntry
{
	private Date creationDate;

	protected KeyStoreEntry (Date creationDate)
	{
		this.creationDate = creationDate;
	}

	public Date getCreationDate ()
	{
		return creationDate;
	}
}
