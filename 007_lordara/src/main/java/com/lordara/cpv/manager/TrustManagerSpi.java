package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * <tt>TrustManager</tt> 가 사용하는 신뢰 인증서 관리 구현의 상위 클래스.
 *
 * @see TrustManager
 */
public abstract class TrustManagerSpi {

	/**
	 * 알고리즘별 파라미터로 객체를 생성한다. 파라미터는 하위 클래스가 검사하고 보관한다.
	 */
	public TrustManagerSpi(TrustManagerParameters params) {
	}

	/**
	 * 신뢰할 수 있는 인증서(또는 그 출처)의 리스트를 리턴한다.
	 */
	protected abstract List engineGetTurstedCertificate();

	/**
	 * 주어진 인증서의 발행자 인증서를 리턴한다.
	 */
	protected abstract X509Certificate engineFindIssuerCert(X509Certificate cert);

	/**
	 * 주어진 CRL 의 발행자 인증서를 리턴한다. 찾지 못하면 null 을 리턴한다.
	 */
	protected abstract X509Certificate engineFindIssuerCert(X509CRL crl);
}
