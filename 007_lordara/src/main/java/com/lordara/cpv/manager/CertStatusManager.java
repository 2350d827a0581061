package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

/**
 * <p><tt>CertStatusManager</tt> 는 인증서의 상태(폐지, 효력 정지)를 확인하기 위한 객체이다.</p>
 *
 * <p>정적 팩토리 메소드인 <tt>getInstance()</tt> 로 생성되며 알고리즘 이름에 따라
 * <tt>com.lordara.cpv.manager.impl.&lt;알고리즘&gt;CertStatusManager</tt> 구현을 사용한다.</p>
 * <ul>
 * <li> CRL (null 이면 CRL) - <tt>CRLCertStatusManagerParameters</tt></li>
 * <li> EnhancedCRL - <tt>EnhancedCRLCertStatusManagerParameters</tt></li>
 * <li> VFSVR - <tt>VFSVRCertStatusManagerParameters</tt></li>
 * <li> OPPRA - <tt>OPPRACertStatusManagerParameters</tt> (인증서 정책 코드를 함께 줄 수 있다)</li>
 * <li> OCSPGD - <tt>OCSPGDCertStatusManagerParameters</tt></li>
 * </ul>
 *
 * @see CertStatusManagerSpi
 */
public class CertStatusManager {

	private CertStatusManagerSpi managerSpi;

	/**
	 * 주어진 <tt>CertStatusManagerSpi</tt> 를 감싸는 객체를 생성한다.
	 */
	public CertStatusManager(CertStatusManagerSpi managerSpi) {
		this.managerSpi = managerSpi;
	}

	/**
	 * 알고리즘에 맞는 <tt>CertStatusManagerSpi</tt> 구현 객체를 입력받은 파라미터로 생성하고
	 * 이를 감싸고 있는 <tt>CertStatusManager</tt> 객체를 리턴한다.
	 *
	 * @param algorithm 상태 확인 알고리즘, null 이면 CRL
	 * @param params 알고리즘별 파라미터
	 * @exception NoSuchAlgorithmException 지원되지 않는 알고리즘일 경우
	 * @exception InvalidAlgorithmParameterException 파라미터가 알고리즘에 맞지 않을 경우
	 */
	public static CertStatusManager getInstance(String algorithm, CertStatusManagerParameters params)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return new CertStatusManager(newSpi(algorithm,
				new Class[] { CertStatusManagerParameters.class }, new Object[] { params }));
	}

	/**
	 * 인증서 정책 코드를 받는 알고리즘(OPPRA)의 <tt>CertStatusManager</tt> 객체를 리턴한다.
	 *
	 * @param algorithm 상태 확인 알고리즘
	 * @param policyCode 인증서 정책 코드
	 * @param params 알고리즘별 파라미터
	 */
	public static CertStatusManager getInstance(String algorithm, String policyCode, CertStatusManagerParameters params)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		return new CertStatusManager(newSpi(algorithm,
				new Class[] { CertStatusManagerParameters.class, String.class }, new Object[] { params, policyCode }));
	}

	private static CertStatusManagerSpi newSpi(String algorithm, Class[] types, Object[] args)
	throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		if (algorithm == null) {
			algorithm = "CRL";
		}
		try {
			Class spi = Class.forName("com.lordara.cpv.manager.impl." + algorithm + "CertStatusManager");
			return (CertStatusManagerSpi) spi.getConstructor(types).newInstance(args);
		}
		catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof InvalidAlgorithmParameterException) {
				throw (InvalidAlgorithmParameterException) e.getTargetException();
			}
			throw new InvalidAlgorithmParameterException("CertStatusManager : " + e.getTargetException());
		}
		catch (Exception e) {
			throw new NoSuchAlgorithmException("CertStatusManager : Algorithm " + algorithm + " does not exist.");
		}
	}

	/**
	 * 상태를 확인할 인증서를 설정한다.
	 */
	public void setCertificate(X509Certificate cert) {
		managerSpi.cert = cert;
	}

	/**
	 * 상태 확인을 요청한 클라이언트 정보를 설정한다.
	 *
	 * @param clientIp 클라이언트 IP
	 * @param refererURL 요청한 페이지 URL
	 */
	public void setClientInfo(String clientIp, String refererURL) {
		managerSpi.clientInfo = clientIp;
		managerSpi.req_URI = refererURL;
	}

	/**
	 * 상태 확인에 필요한 설정이 모두 되어 있으면 true 를 리턴한다.
	 */
	public boolean isUsable() {
		return managerSpi.engineIsUsable();
	}

	/**
	 * 설정된 인증서가 유효하면 true, 폐지 또는 효력 정지 상태이면 false 를 리턴한다.
	 *
	 * @exception UndeterminedCertStatusException 상태를 확인할 수 없을 경우
	 */
	public boolean isValid() throws UndeterminedCertStatusException {
		return managerSpi.engineIsValid();
	}

	/**
	 * 마지막 상태 확인 중 발생한 오류 메시지를 리턴한다. 오류가 없으면 null.
	 */
	public String getErrorMessage() {
		return managerSpi.errorMessage;
	}

	/**
	 * 상태 확인 서버가 돌려준 부가 정보를 리턴한다.
	 */
	public HashMap getResultInfo() {
		return managerSpi.resultInfo;
	}

	/**
	 * 인증서가 효력 정지 상태이면 true 를 리턴한다.
	 */
	public boolean isInefficacy() {
		return managerSpi.inefficacy;
	}
}
