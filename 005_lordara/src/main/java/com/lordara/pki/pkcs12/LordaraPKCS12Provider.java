/*
 * Registers a JCE provider whose only engine is a PKCS12 KeyStore. Construction loads PKCS#12 OID
 * names into the shared OID dictionary before registering that engine.
 */
package com.lordara.pki.pkcs12;

import com.lordara.asn1.OIDDictionary;
import com.lordara.pki.INISAFEPKI;

import java.security.Provider;
import java.security.Security;

/**
 * PKCS12 provider for JCE.
 */
public final class LordaraPKCS12Provider extends Provider {
	public static final String NAME = "InitechPKCS12Provider";
	public static void addAsProvider() {
		// Position 1 gives this provider first preference; per the JCA contract nothing is added
		// if a provider with this name is already installed.
		Security.insertProviderAt(new LordaraPKCS12Provider(), 1);
	}

	/**
	 * Creates the PKCS12 provider and loads its OID mappings.
	 */
	public LordaraPKCS12Provider() {
		super("InitechPKCS12Provider", 2.0, "initial version");

		try {
		    Class       clazz = LordaraPKCS12Provider.class;

		    OIDDictionary.loadDictionary(clazz, "PKCS12OIDS.properties");
		}catch(Exception e) {}
		puts();

	}

	private void puts() {
		/* Install the supported engine algorithms.
		 */
		put("KeyStore.PKCS12", "com.lordara.pki.pkcs12.PKCS12KeyStore");
	}
	
	public static void main(String args[]) {
		if (INISAFEPKI.getInstance().isPrint)
			System.out.println("LordaraPKCS12Provider in classpath");
	}
}
