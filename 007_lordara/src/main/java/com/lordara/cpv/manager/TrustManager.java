package com.lordara.cpv.manager;

import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.LdapTrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * <p><tt>TrustManager</tt> 는 신뢰된 인증서를 관리하기 위한 객체이다. 
 * 필요에 따라 신뢰된 인증서나 발행자 인증서를 리턴하는 역할을 한다.</p>
 * 
 *<p><tt>TrustManager</tt> 객체는 정적 팩토리 메소드인 <tt>getInstance()</tt> 메소드를 통해 생성되며 
 * 알고리즘 종류에 따라 다른 <tt>TrustManager</tt> 객체를 생성한다. 현재 2 가지의 알고리즘이 지원된다.</p>
 *  
 * <ul>
 * <li> Default 알고리즘 : 사용자가 직접 신뢰관계를 형성할 인증서들을 <tt>TrustManagerParameters</tt> 객체에 설정하면 
 * 이것이 신뢰관계를 지정하는 기준이 되며 이를 이용하여 <tt>TrustManager</tt> 객체를 생성한다.
 * <li> LDAP 알고리즘 : LDAP 용 파라미터를 이용하여 <tt>TrustManager</tt> 객체를 생성한다.
 * </ul>
 * 
 * 
 *<p>
 * 각각의 알고리즘별 제공되는 <tt>TrustManager</tt> 는 다음과 같습니다.</p>
 * <ul>
 * 		<li> <tt>DefaultTrustManagerParameters</tt> - <tt>DefaultTrustManager</tt> </li>
 * 		<li> <tt>LdapTrustManagerParameters</tt> - <tt>LdapTrustManager</tt> </li>
 * </ul>
 * 
 * <p><tt>TrustManager</tt> 객체는 {@link TrustManagerSpi} 객체를 이용해서 인증서를 관리한다. 
 * </p>
 * 
 */
public class TrustManager{

	/**
	 * Every lookup is handed to this SPI. It is set only by the constructor.
	 */
	private TrustManagerSpi managerSpi;
	
	
	/**
	 * 주어진 <tt>TrustManagerSpi</tt> 를 감싸는 객체를 생성한다.
	 *  
	 */	
	public TrustManager(TrustManagerSpi managerSpi){
		
		this.managerSpi=managerSpi;
		
	}
	
	
	/**
	 * 알고리즘에 맞는 <tt>TrustManagerSpi</tt> 구현 객체를 입력받은 파라미터로 생성하고 
	 * 이를 감싸고 있는 <tt>TrustManager</tt> 객체를 생성하여 리턴한다.
	 * 알고리즘이 null 이면 Default 알고리즘이 사용된다.
	 * 
	 * @param algorithm - <tt>TrustManagerSpi</tt> 알고리즘
	 * @param param - <tt>TrustManager</tt> 파라미터
	 * 
	 * @return 매개변수로 들어온 알고리즘과 파라미터에 따른 <tt>TrustManager</tt> 인스턴스
	 * 
	 * @exception NoSuchAlgorithmException 지원되지 않는 알고리즘일 경우
	 * @exception InvalidAlgorithmParameterException 알고리즘 매개변수가 유효하지 않을 경우
	 */
	public static TrustManager getInstance(String algorithm, TrustManagerParameters param)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		
		// Only "Default" (or null) and "LDAP" are accepted, and the match is case-sensitive, so
		// "ldap" throws NoSuchAlgorithmException. DefaultTrustManager throws
		// InvalidAlgorithmParameterException unless param is a DefaultTrustManagerParameters.
		TrustManagerSpi spi;

		// A null algorithm is caught here, so it always selects Default.
		if(algorithm == null || algorithm.equals("Default")){
			spi = new DefaultTrustManager(param);
		}
		else if(algorithm == null || algorithm.equals("LDAP")){
			spi = new LdapTrustManager(param);
		}
		else{ 		
			throw new NoSuchAlgorithmException("TrustManager : Algorithm " +
					algorithm + " does not exist.");
		}
		
		return new TrustManager(spi);
	}// end getInstance
	
	/**
	 * 현재 등록되어있는 신뢰할 수 있는 인증서 리스트를 리턴한다.
	 *  
	 * @return - X.509 타입인 신뢰할 인증서 객체의 List object 를 리턴한다.
	 */
	public List getTurstedCertificate() {
	    // With DefaultTrustManager this is the parameters' own list, so changes made through it
	    // reach later issuer lookups.
	    return managerSpi.engineGetTurstedCertificate();
	}// end getTurstedCertificate
	
	/**
	 * 입력받은 인증서의 issuer 를 찾아 그 인증서를 리턴한다.
	 * 
	 * @param cert - 발행인과 관계된 인증서의 대상
	 * 
	 * @return 주어진 인증서의 발행자에 해당되는 X509Certificate 객체
	 */
	public X509Certificate findIssuerCert(X509Certificate cert) {

		// With DefaultTrustManager, a miss returns cert itself, not null.
		return managerSpi.engineFindIssuerCert(cert);
	
	}// end findIssuerCert
	
	/**
	 * 입력받은 CRL 의 발행자 인증서를 찾아 리턴한다.
	 * 
	 * @param crl - CRL(Certificate Revocation List)
	 * @return crl 의 발행인에 해당하는 X509Certificate 객체
	 */
	public X509Certificate findIssuerCert(X509CRL crl) {
	    // Unlike the certificate overload, with DefaultTrustManager a miss returns null.
	    return managerSpi.engineFindIssuerCert(crl);
	}// end findIssuerCert
	


}
