package com.lordara.x509;

import com.lordara.asn1.OIDDictionary;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.x509.extensions.MultiValueExtension;
import com.lordara.x509.extensions.SettableExtension;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A factory object that builds certificate and CRL extensions
 * from a set of configuration properties.
 */
public class ExtensionFactory {
	private Properties properties;

	private X509Certificate certificate;
	private Extensions certificateExtensions = new Extensions();
	private Extensions crlExtensions = new Extensions();

	/**
	 * Extension classes. The keys of the supported-extension resource files are the key.
	 */
	private static Hashtable certificateExtensionClasses = new Hashtable();
	private static Hashtable crlExtensionClasses = new Hashtable();

	static {
		// Any load failure is swallowed and leaves that map empty or partly filled. The factory
		// then builds no extensions of that kind.
		try {
			loadExtensionClasses("exts.cert.supported", certificateExtensionClasses);
			loadExtensionClasses("exts.crl.supported", crlExtensionClasses);
		}
		catch (Exception e) {}
	}

	private static void loadExtensionClasses(String supportedFileName, Hashtable classes) throws IOException {
		// The class object is fetched through loadClass and cached in extensionFactoryClass. The
		// resource path is absolute, so the file must sit under /com/lordara/x509/.
		InputStream is = null;
		Properties extProps = null;
		is = ((extensionFactoryClass == null) ? (extensionFactoryClass = loadClass("com.lordara.x509.ExtensionFactory")) : extensionFactoryClass).getResourceAsStream("/com/lordara/x509/"+supportedFileName);
		extProps = new Properties();
		extProps.load(is);
		is.close();
	
		// Every other key maps to a class name relative to classBase. For example, the value "Foo"
		// with the default base gives com.lordara.x509.extensions.Foo.
		String	classBase = extProps.getProperty("classBase", "com.lordara.x509.extensions");
		String 	currentKey, classPart, className;
		Class 	currentClass;
		Enumeration extKeys = extProps.propertyNames();

		while(extKeys.hasMoreElements()) {
			currentKey = (String)extKeys.nextElement();
			if( currentKey.equals("classBase") )
				continue;

			classPart = extProps.getProperty(currentKey);
			if( classPart != null )
			{
				className = classBase+"."+classPart;

				currentClass = null;
				try { currentClass = Class.forName(className); }
				catch( ClassNotFoundException e1 ) {
					currentClass = null;
				}
				if( currentClass == null ) {
					try { currentClass = Class.forName(className); }
					catch( Exception e2 ) {}
				}
				// Keys whose class cannot be loaded are dropped, so their extensions are never
				// built.
				if( currentClass != null )
					classes.put(currentKey, currentClass);
			}
		}
	}

	/**
	 * Constructs an extension factory for a server.
	 *
	 * @param filename a configuration file name.
	 */
	public ExtensionFactory(String filename, X509Certificate certificate) throws IOException {
		properties = new Properties();
		FileInputStream fis = new FileInputStream(filename);
			properties.load(fis);
		fis.close();

		// Initialize all extensions.
		this.certificate = certificate;
		loadExtensions("certificate.extension.",
			       certificateExtensionClasses,
			       certificateExtensions);

		loadExtensions("crl.extension.",
			       crlExtensionClasses,
			       crlExtensions);
	}

	/**
	 * Constructs an extension factory for a server.
	 *
	 * @param properties a set of properties.
	 * @param certificate an X.509 certificate to set.
	 */
	public ExtensionFactory(Properties properties, X509Certificate certificate) {
		this.properties = properties;

		// Initialize all extensions.
		this.certificate = certificate;
		loadExtensions("certificate.extension.",
			       certificateExtensionClasses,
			       certificateExtensions);

		loadExtensions("crl.extension.",
			       crlExtensionClasses,
			       crlExtensions);
	}

	/**
	 * Keys of extClasses are OIDs. The property read is the prefix plus the OID's dictionary name,
	 * or plus the OID itself when the dictionary has no name for it. A missing or empty value
	 * skips that extension. Hashtable order is unspecified, so extensions are added in no fixed
	 * order.
	 */
	private void loadExtensions(String prefixStr, Hashtable extClasses, Extensions extensions) {
		Enumeration e = extClasses.keys();
		String currentOID, typeKey, extensionMember, internalMember, classMemberNames;
		String currentName;
		Extension extension;
		Class extClass;
		boolean critical;

		while( e.hasMoreElements() ) {
			currentOID = (String)e.nextElement();
			currentName = OIDDictionary.getNamebyOID(currentOID);
			if( currentName == null )
				currentName = currentOID;
			critical = false;

			typeKey = prefixStr + currentName;
			extensionMember = properties.getProperty(typeKey);
			if( extensionMember == null || extensionMember.length() <= 0 )
				continue;
			
			extClass = (Class)extClasses.get(currentOID);
	                try {
				// Needs an accessible no-argument constructor. A class that cannot be instantiated
				// is skipped without error.
				extension = (Extension)extClass.newInstance();
			} catch (Exception x) { continue; }
			
			// Set up the extension attributes, if any.
			internalMember = extensionMember.trim();
			// The "critical:" prefix marks the extension critical, and the trimmed rest of the
			// value is passed on. For example, "critical: abc" gives "abc".
			if( internalMember.startsWith("critical:") ) {
			        critical = true;
				internalMember = (internalMember.substring(9)).trim();
			} else if (internalMember.startsWith("critical")) {
			        critical = true;
				try {
				  internalMember = internalMember.substring(8);
				} catch(Exception e1) {
				  internalMember = null;
				}
			}
			
			// Only these two kinds are configured, and an instance of any other type is discarded.
			// Multi-value extensions read further settings under typeKey + ".".
			if( extension instanceof MultiValueExtension ) {
				// Set up tags.
				classMemberNames = typeKey + ".";

				// Set up attributes, if any.
				if( ((MultiValueExtension)extension).loadExtension(critical, internalMember, certificate, classMemberNames, properties) ) {
					// Now add it!
					extensions.add(extension);
				}
			}
			else if( extension instanceof SettableExtension ) {
				// Set up attributes, if any.
				if( ((SettableExtension)extension).loadExtension(critical, internalMember, certificate) ) {
					// Now add it!
					extensions.add(extension);
				}
			}
		}
	}

	/**
	 * Inserts all built extensions into a given extensions attribute.
	 *
	 * @param extensions an extensions attribute to set in.
	 */
	public void setExtensions(Extensions extensions) {
		// Only certificate extensions are copied here; CRL extensions are not.
		Enumeration e = certificateExtensions.elements();
		while( e.hasMoreElements() )
			extensions.add((Extension)e.nextElement());
	}

	/**
	 * Inserts all built extensions into a given x509 certificate.
	 *
	 * @param certificate a target certificate.
	 */
	public void setExtensions(X509Certificate certificate) {
		// Certificates of any other type are left unchanged.
		if( certificate instanceof X509CertImpl ) {
			X509CertImpl cImpl = (X509CertImpl)certificate;
			Enumeration e = certificateExtensions.elements();
			while( e.hasMoreElements() )
				cImpl.addExtension((Extension)e.nextElement());
		}
	}

	/**
	 * Inserts all built extensions into a given x509 crl.
	 *
	 * @param crl a target certificate revocation list.
	 */
	public void setExtensions(X509CRL crl) {
		if( crl instanceof X509CRLImpl ) {
			X509CRLImpl crlImpl = (X509CRLImpl)crl;
                        Enumeration e = crlExtensions.elements();
                        while( e.hasMoreElements() )
                                crlImpl.addExtension((Extension)e.nextElement());
                }
	}
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError. rethrow lets any Throwable pass
	 * without a throws clause.
	 */
	private static final Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			}
			catch (ClassNotFoundException notFound) {
				throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(notFound);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	private static Class extensionFactoryClass;

	/**
	 * The unchecked cast to T lets a checked exception escape undeclared. The method never returns
	 * normally. Its RuntimeException return type lets callers write "throw rethrow(...)".
	 */
	private static final <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
