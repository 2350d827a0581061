package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * <tt>CertStatusManager</tt> 가 사용하는 인증서 상태 확인 구현의 상위 클래스.
 * 구현 클래스는 <tt>cert</tt> 의 상태를 확인하고 결과 정보를 아래 필드에 남긴다.
 *
 * @see CertStatusManager
 */
public abstract class CertStatusManagerSpi {

	/** 상태를 확인할 인증서 */
	protected X509Certificate cert;

	/** 확인 중 발생한 오류 메시지, 오류가 없으면 null */
	protected String errorMessage;

	/** 인증서가 효력 정지 상태이면 true */
	protected boolean inefficacy;

	/** 상태 확인 서버가 돌려준 부가 정보 */
	protected HashMap resultInfo = new HashMap();

	/** 요청한 클라이언트의 IP */
	protected String clientInfo;

	/** 요청한 페이지(referer) URL */
	protected String req_URI;

	/**
	 * 알고리즘별 파라미터로 객체를 생성한다. 파라미터는 하위 클래스가 검사하고 보관한다.
	 */
	public CertStatusManagerSpi(CertStatusManagerParameters params) {
	}

	/**
	 * 상태 확인에 필요한 설정이 모두 되어 있으면 true 를 리턴한다.
	 */
	protected abstract boolean engineIsUsable();

	/**
	 * <tt>cert</tt> 가 유효하면 true, 폐지 또는 효력 정지 상태이면 false 를 리턴한다.
	 */
	protected abstract boolean engineIsValid() throws UndeterminedCertStatusException;

	/**
	 * 주어진 인증서가 유효하면 true, 폐지 또는 효력 정지 상태이면 false 를 리턴한다.
	 */
	protected abstract boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException;
}
