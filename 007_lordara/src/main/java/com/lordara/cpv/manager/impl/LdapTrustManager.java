/*
 * Finds the issuer certificate of a certificate or CRL by querying, in insertion order, each
 * directory server URL held in LdapTrustManagerParameters. For each server it looks up the entry
 * named by the issuer DN and reads its certificate attributes. It returns the first candidate
 * whose subject key identifier matches the target's authority key identifier; failing that, the
 * first whose subject DN equals the issuer name. A server that fails is logged and the next one is
 * tried. On a miss the certificate lookup returns its input, while the CRL lookup returns null.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

/**
 * {@link LdapTrustManagerParameters}에서 주어지는 디렉토리 서버에서
 * 신뢰하는 CA의 인증서를 찾아서 반환한다. <br>
 * 
 */
public class LdapTrustManager extends TrustManagerSpi {
	/**
	 * Package-private and set only by the constructor, after the type check.
	 */
	LdapTrustManagerParameters params;
	/**
	 * 생성자
	 * 
	 * @param params - LdapTrustManagerParameters
	 * @exception InvalidAlgorithmParameterException - 속성으로 전달받은 
	 * 			파라미터가 {@link LdapTrustManagerParameters}가 아닐 경우.
	 */
	public LdapTrustManager(TrustManagerParameters params)
			throws InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof LdapTrustManagerParameters))
			throw new InvalidAlgorithmParameterException(
					"Parameters must be LdapTrustManagerParameters.");

		this.params = (LdapTrustManagerParameters) params;
	}

	/**
	 * 파라미터에 설정된 리스트(디렉토리 서버 URL 목록)를 반환한다.
	 * 
	 * @return List 파라미터의 리스트
	 * @see com.lordara.cpv.manager.impl.LdapTrustManagerParameters#getTrustCertList()
	 */
	protected List engineGetTurstedCertificate() {
		// Returns the params list object itself, so URLs added later through addServerUrl appear
		// in it.
		return params.getTrustCertList();
	}

	/**
	 * 주어진 인증서의 이슈어 DN을 통해 디렉토리 서버에서
	 * 이슈어 인증서를 찾아 반환한다.
	 * 
	 * @param cert 검증할 인증서
	 * @return X509Certificate 이슈어 인증서, 찾지 못한 경우 주어진 인증서
	 */
	protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
		X509Certificate issuerCert = null;
		// The first server that yields a certificate wins; a server that throws contributes null
		// and the loop moves on.
		for (Iterator iterator = params.elements(); iterator.hasNext();) {
			if ((issuerCert = getIssuerCert((String) iterator.next(), cert)) != null)
				return issuerCert;
		}
		// A miss returns the input certificate rather than null, so callers detect it by getting
		// the same object back.
		return cert;
	}

	/**
	 * 주어진 CRL의 이슈어 DN을 통해 디렉토리 서버에서
	 * 이슈어 인증서를 찾아 반환한다.
	 * 
	 * @param crl 검증할 CRL
	 * @return X509Certificate CRL 이슈어 인증서, 찾지 못한 경우 null
	 */
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
		X509Certificate issuerCert = null;
		for (Iterator iterator = params.elements(); iterator.hasNext();) {
			if ((issuerCert = getIssuerCert((String) iterator.next(), crl)) != null)
				return issuerCert;
		}
		// Unlike the certificate variant, a miss here returns null.
		return issuerCert;
	}
	
	private X509Certificate getIssuerCert(String ldapServer, X509Certificate cert) {
		InitialDirContext context = null;
		javax.naming.ldap.LdapContext ldapContext = null;
		// The lookup name is the server URL, a slash, then issuerName.toString(true); the same
		// Name is reused for the subject comparison at the end.
		Name issuerName = new Name(cert.getIssuerDN().getName());

		try {
			// LDAP 서버 접속
			context = new InitialDirContext();
			ldapContext = (javax.naming.ldap.LdapContext) context.lookup(ldapServer + "/" + issuerName.toString(true));

			// An empty name reads the attributes of the looked-up issuer entry itself.
			Attributes attrs = ldapContext.getAttributes("");
			ArrayList crossCert = null;

			crossCert = new ArrayList();
			for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {
				Attribute attr = (Attribute) ne.next();
				// Four attribute IDs are accepted, with and without the binary option; a value
				// that is not a byte array throws, which abandons this server through the outer
				// catch.
				if (attr.getID().equals("cACertificate") || attr.getID().equals("cACertificate;binary") || 
					attr.getID().equals("userCertificate") || attr.getID().equals("userCertificate;binary")) {
					for (int i = 0; i < attr.size(); i++) {
						X509Certificate x509Cert = new X509CertImpl((byte[]) attr
								.get(i));

						byte[] ski = x509Cert.getExtensionValue(SubjectKeyIdentifier.OID);
						byte[] aki = cert.getExtensionValue(AuthorityKeyIdentifier.OID);

						// A key-identifier match is returned at once and takes precedence over any
						// DN match among candidates already collected.
						if (aki != null && ski != null) {
							try {
								SubjectKeyIdentifier subjectKeyIdentifier = new SubjectKeyIdentifier(
										ski);
								AuthorityKeyIdentifier authorityKeyIdentifier = new AuthorityKeyIdentifier(
										aki);
								if (Arrays.equals(subjectKeyIdentifier.getKID(),
										authorityKeyIdentifier.getKID())) {
									return x509Cert;
								}
							} catch (Exception ex) {
								// An unparsable identifier skips the add below, so that candidate
								// cannot win the DN fallback either.
								continue;
							}
						}

						if (x509Cert != null)
							crossCert.add(x509Cert);
					}
				}
			}

			// Fallback: the first collected candidate, in attribute order, whose subject Name
			// equals the issuer Name.
			if (crossCert.size() > 0) {
				for (Iterator iterator = crossCert.listIterator(); iterator.hasNext();) {
					X509CertImpl x509cert = (X509CertImpl) iterator.next();
					Name subj = new Name(x509cert.getSubjectDN().getName());

					if (subj.equals(issuerName)) {
						return x509cert;
					}
				}
			}
		} catch (Exception e) {
			// Lookup and parse failures are logged and return null, so the caller tries the next
			// server.
			Debug.handleException(e);
			return null;
		} finally {
			// Exceptions from close are swallowed so they cannot replace the value already being
			// returned.
			try {
				if (context != null)
					context.close();
			} catch (Exception e) {
			}
			;
			try {
				if (ldapContext != null)
					ldapContext.close();
			} catch (Exception e) {
			}
			;
		}

		// Reached when the entry holds no certificate matching by key identifier or subject DN.
		return null;
	}

	/**
	 * Same search as the certificate variant, but the issuer name and authority key identifier
	 * come from the CRL.
	 */
	private X509Certificate getIssuerCert(String ldapServer, X509CRL crl) {
		InitialDirContext context = null;
		javax.naming.ldap.LdapContext ldapContext = null;
		Name issuerName = new Name(crl.getIssuerDN().getName());

		try {
			// LDAP 서버 접속
			context = new InitialDirContext();
			ldapContext = (javax.naming.ldap.LdapContext) context.lookup(ldapServer + "/" + issuerName.toString(true));

			Attributes attrs = ldapContext.getAttributes("");
			ArrayList crossCert = null;

			crossCert = new ArrayList();
			for (NamingEnumeration ne = attrs.getAll(); ne.hasMoreElements();) {
				Attribute attr = (Attribute) ne.next();
				if (attr.getID().equals("cACertificate") || attr.getID().equals("cACertificate;binary") || 
					attr.getID().equals("userCertificate") || attr.getID().equals("userCertificate;binary")) {
					for (int i = 0; i < attr.size(); i++) {
						X509Certificate x509Cert = new X509CertImpl((byte[]) attr
								.get(i));

						byte[] ski = x509Cert.getExtensionValue(SubjectKeyIdentifier.OID);
						// Read from the CRL's own extension; a CRL without it can only match
						// through the DN fallback.
						byte[] aki = crl.getExtensionValue(AuthorityKeyIdentifier.OID);

						if (aki != null && ski != null) {
							try {
								SubjectKeyIdentifier subjectKeyIdentifier = new SubjectKeyIdentifier(
										ski);
								AuthorityKeyIdentifier authorityKeyIdentifier = new AuthorityKeyIdentifier(
										aki);
								if (Arrays.equals(subjectKeyIdentifier.getKID(),
										authorityKeyIdentifier.getKID())) {
									return x509Cert;
								}
							} catch (Exception ex) {
								continue;
							}
						}

						if (x509Cert != null)
							crossCert.add(x509Cert);
					}
				}
			}

			if (crossCert.size() > 0) {
				for (Iterator iterator = crossCert.listIterator(); iterator.hasNext();) {
					X509CertImpl x509cert = (X509CertImpl) iterator.next();
					Name subj = new Name(x509cert.getSubjectDN().getName());

					if (subj.equals(issuerName)) {
						return x509cert;
					}
				}
			}
		} catch (Exception e) {
			Debug.handleException(e);
			return null;
		} finally {
			try {
				if (context != null)
					context.close();
			} catch (Exception e) {
				// do nothing
			}

			try {
				if (ldapContext != null)
					ldapContext.close();
			} catch (Exception e) {
				// do nothing
			}
		}

		return null;
	}
}
