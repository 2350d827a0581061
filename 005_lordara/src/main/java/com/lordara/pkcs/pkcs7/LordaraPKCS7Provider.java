/*
 * Registers a java.security provider at preference position 2. On construction it loads
 * PKCS7OIDS.properties into the OID dictionary relative to this class and caches the class in
 * providerClass.
 */
package com.lordara.pkcs.pkcs7;

import com.lordara.asn1.OIDDictionary;
import com.lordara.pki.INISAFEPKI;

import java.security.Provider;
import java.security.Security;


public final class LordaraPKCS7Provider extends Provider {

	static Class providerClass;

	public static void addAsProvider() {
		Security.insertProviderAt(new LordaraPKCS7Provider(), 2);
	}

	public LordaraPKCS7Provider() {
		super("InitechPKCS7Provider", 2.0, "initial version");

		try {

			Class cls;
			cls = providerClass;
			if (cls == null) {
				try {
					cls = Class.forName("com.lordara.pkcs.pkcs7.LordaraPKCS7Provider");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				providerClass = cls;
			}

			// Any failure here is ignored, so the provider is still built without the dictionary.
			OIDDictionary.loadDictionary(cls, "PKCS7OIDS.properties");

		} catch (Exception e) {
		}
	}

	public static void main(String[] args) {
		if (INISAFEPKI.getInstance().isPrint) System.out.println("LordaraPKCS7Provider in classpath");
	}
}
