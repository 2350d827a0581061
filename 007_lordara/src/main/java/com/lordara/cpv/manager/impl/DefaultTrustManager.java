package com.lordara.cpv.manager.impl;

import com.lordara.asn1.useful.Name;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.TrustManagerSpi;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <p><tt>DefaultTrustManager</tt> 는 <tt>TrustManager</tt> 객체를 위한 실질적인 구현 클래스이다.</p>
 * 
 * <p>
 * <tt>DefaultTrustManagerParameters</tt> 에 등록된 인증서의 
 * {@link SubjectKeyIdentifier} 나 subject DN 을 이용해 issuer 인증서를 찾는다. 
 * </p>
 *  
 */
public class DefaultTrustManager extends TrustManagerSpi{
		
	/**
	 * Set only by the constructor, after its type check has made the cast sound.
	 */
	DefaultTrustManagerParameters params;
	
	/**
	 * 주어진 파라미터를 이용하여 객체를 생성한다.
	 */
	public DefaultTrustManager(TrustManagerParameters param) throws InvalidAlgorithmParameterException{
		super(param);
		
		if(!(param instanceof DefaultTrustManagerParameters)){
			throw new InvalidAlgorithmParameterException("Parameters must be" + 
			" DefaultTrustManagerParameters.");
		}
		params = (DefaultTrustManagerParameters)param;
		
	}

	/**
	 * 객체에서 관리하고 있는 신뢰할 수 있는 인증서 리스트를 리턴한다.
	 */
	protected List engineGetTurstedCertificate() {
		
		return params.getTrustCertList();
	}

	/**
	 * 구성된 파라미터의 인증서중에 들어온 인증서 cert 을 인증한 발행자 인증서를 리턴 한다.
	 * 그런 인증서가 없을 경우는 입력받은 인증서를 리턴한다.
	 * 
	 */
	protected X509Certificate engineFindIssuerCert(X509Certificate cert) {
	
		// The issuer is parsed into Name so candidates are compared with Name.equals, not raw
		// strings.
		Name issuerDN = new Name(cert.getIssuerDN().getName());
		
		X509Certificate issuerCert=null;
		Iterator iter = params.elements();
	    while(iter.hasNext())
        {
           // Trusted certificates are scanned in the order they were added.
           X509Certificate  tCert =  (X509Certificate)iter.next();
           
           //key identifier 가 양쪽에 있으면 authority key identifier 만 비교하여 같으면 issuer 로 인정한다.
           byte[] subKidBytes = tCert.getExtensionValue(SubjectKeyIdentifier.OID);
           byte[] authKidBytes = cert.getExtensionValue(AuthorityKeyIdentifier.OID);;
           // Key identifiers take precedence. When both sides carry them, a KID mismatch or parse
           // error skips this candidate even if its subject DN matches the issuer.
           if(authKidBytes != null && subKidBytes != null) {
        	   try {
			        SubjectKeyIdentifier subjKeyIdentifer = 
			        	new SubjectKeyIdentifier(subKidBytes);
			        AuthorityKeyIdentifier authKeyIdentifier = 
			        	new AuthorityKeyIdentifier(authKidBytes);
			
			        if(Arrays.equals(subjKeyIdentifer.getKID(), 
			                authKeyIdentifier.getKID()))
			                return tCert;
			        continue;
        	   } catch (Exception e) {
        		   continue;
        	   }
           }
           
           // A subject DN match is only recorded and the scan goes on, so the last matching
           // trusted certificate wins. An earlier KID match still returns immediately.
           Name sub = new Name(tCert.getSubjectDN().getName());
           if(sub.equals(issuerDN))
           {
				issuerCert = tCert;
			}
		}
		// A miss returns cert itself, never null.
		if(issuerCert !=null)
		return issuerCert;
		
		else return cert;
	}

	/**
	 * 주어진 파라미터 조건을 만족하는 CRL 을 Issue 하는 issuer 인증서를 검색한다. 
	 * 인증서를 발견할 수 없을 경우 null 을 리턴한다.
	 */
	protected X509Certificate engineFindIssuerCert(X509CRL crl) {
		// Same matching rules as the certificate overload, using the CRL's authority key
		// identifier and issuer DN. A miss here returns null.
		Name issuerDN = new Name(crl.getIssuerDN().getName());
		X509Certificate issuerCert=null;
		Iterator iter = params.elements();
	    while(iter.hasNext())
        {
           X509Certificate  tCert =  (X509Certificate)iter.next();
           
           //key identifier 가 양쪽에 있으면 authority key identifier 만 비교하여 같으면 issuer 로 인정한다.
           byte[] subKidBytes = tCert.getExtensionValue(SubjectKeyIdentifier.OID);
           byte[] authKidBytes = crl.getExtensionValue(AuthorityKeyIdentifier.OID);;
           if(authKidBytes != null && subKidBytes != null) {
        	   try {
			        SubjectKeyIdentifier subjKeyIdentifer = 
			        	new SubjectKeyIdentifier(subKidBytes);
			        AuthorityKeyIdentifier authKeyIdentifier = 
			        	new AuthorityKeyIdentifier(authKidBytes);
			
			        if(Arrays.equals(subjKeyIdentifer.getKID(), 
			                authKeyIdentifier.getKID()))
			                return tCert;
			        continue;
        	   } catch (Exception e) {
        		   continue;
        	   }
           }
           
           Name sub = new Name(tCert.getSubjectDN().getName());
           if(sub.equals(issuerDN))
           {
				issuerCert = tCert;
			}
		}
		if(issuerCert !=null)
		return issuerCert;
		
		else return null;
	}

}
