package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.crl.CertStatusInfo;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

/**
 * <p><tt> CRLCertStatusManager </tt> 는 CRL 정책을 CertManager 에 적용하기 위한 객체이다.</p>
 * 
 * @see CertStatusManagerSpi
 */
public class CRLCertStatusManager extends CertStatusManagerSpi {
	private CRLCertStatusManagerParameters params;
	private boolean isDebug=false;
	
	
	/**
	 * <tt>CRLCertStatusManager</tt> 객체를 생성한다.  
	 * 매개변수 params가 유효한 <tt>CRLCertStatusManagerParameters</tt> 타입의 객체 가 아닌 경우
	 * <tt>InvalidAlgorithmParameterException</tt>를 발생한다.
	 * 
	 * @param params CRL정책을 위한 파라미터
	 */
	public CRLCertStatusManager(CertStatusManagerParameters params)
	throws InvalidAlgorithmParameterException {
		// super receives params before the type check, even when they are rejected below.
		super(params);
		if(!(params instanceof CRLCertStatusManagerParameters)){
			throw new InvalidAlgorithmParameterException("Parameters must be " + 
						"CRLCertStatusCheckerParameters.");
		}
		this.params = (CRLCertStatusManagerParameters) params;
	}

	/**
	 *  입력받은 {@link X509Certificate} 를 검증하기 위해서 사용되는 메소드 이다. 
	 *  입력 받은 X509Certificate 이 정해진 CRL 정책을 따르는지 확인하여 그 결과를 true 또는 false 로 리턴한다.
	 * 
	 * @param cert : 검증 대상이 되는 {@link X509Certificate}.
	 * 
	 * @return 유효한 인증서인 경우는 true 를 아닌 경우 false 리턴.
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {

		// A BasicConstraints extension that fails to parse is only logged and then treated as
		// absent, so the ignoreOldVersionCert rule below decides its fate.
		BasicConstraints bcext = null;
		try {
			byte[] bcBytes = cert.getExtensionValue(BasicConstraints.OID);
			if (bcBytes != null)
				bcext = new BasicConstraints(bcBytes);
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}

		// Without ignoreOldVersionCert, a certificate that has no BasicConstraints is reported as
		// undetermined rather than valid or invalid.
		if (bcext == null && !params.isIgnoreOldVersionCert()) {
			throw new UndeterminedCertStatusException(
					"Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}
		
		//CRLDistributionPoint
		CRLDistPoints crldp = null;
		try {
			byte[] crldpBytes = cert
					.getExtensionValue(CRLDistPoints.OID);
			if (crldpBytes != null)
				crldp = new CRLDistPoints(crldpBytes);
		} catch (ASN1Exception e) {
			Debug.handleException(e);
		}
		
		// Same rule for the CRL distribution points: if the extension is missing or unparsable and
		// ignoreOldVersionCert is off, the status is undetermined.
		if(crldp==null && !params.isIgnoreOldVersionCert()){
			throw new UndeterminedCertStatusException(
					"Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
		}

		//버전 1, 2 인증서는 사용자 정의 CRL 을 쓰지 않으면 바로 통과 처리한다.
		int version = cert.getVersion();
		// A version 1 or 2 certificate passes only with ignoreOldVersionCert on and no
		// user-defined CRLs. With user CRLs it still goes through the CRL check below.
		if (params.isIgnoreOldVersionCert() && ((version == 1) || (version == 2))
				&& !(params.isUseUserDefinedCRL())) {
			return true;
		}
		//ignoreCA여부
		if (bcext != null && params.isIgnoreCACert()&&bcext.isCA()) {
			if( isDebug )
				System.out.println("ROOT CA 인증서 : [" + cert + "]");
			return true;
		}


		//subject DN과 issuer DN이 같으면 ROOT 인증서 이므로 사용 가능하다.
		if(cert.getIssuerDN().toString().equals(cert.getSubjectDN().toString())) {
			if( isDebug )
				System.out.println("ROOT CA 인증서 : [" + cert + "]");
			return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,
				params.getCrlIssuerManager(), params.isVerifyCRL(), params
						.isUseDeltaCRL());

		//사용자메모리에 저장된 CRL 사용 여부 검사
		if(params.isUseUserDefinedCRL()){
			// User-held complete and delta CRLs are handed to the checker only when
			// useUserDefinedCRL is set.
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}
		
		try {
			if(crlChecker == null)
			{	
				throw new UndeterminedCertStatusException(
						"an error occurred during making object of CRLChecker.");
			}
			// Only UNREVOKED yields true. UNDETERMINED throws, and any other status returns false.
			int status = crlChecker.getCertStatus();
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}else if(status == CertStatusInfo.CERT_STATUS_UNREVOKED || status == CertStatusInfo.CERT_STATUS_UNDETERMINED){
				throw new UndeterminedCertStatusException(
						"Certificate status cannot be checked.");
			}else{
				return false;
			}
		} catch (CRLException e) {
			// A CRLException becomes UndeterminedCertStatusException, so a CRL failure never
			// yields false.
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}

	/**
	 * 항상 true 를 리턴한다.
	 */
	protected boolean engineIsUsable() {
		// Usability never depends on state here; every decision is made in engineIsValid.
		return true;
	}

	
	//cert을 검사한다.
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		//BC 확장필드를 읽을 수 없는 경우의 예외는 무시한다.
		BasicConstraints bcext = null;
		// Applies the same rules in the same order as engineIsValid(X509Certificate). Each
		// rejection is also written to the INISAFECore error log.
		try {
			byte[] bcBytes = cert.getExtensionValue(BasicConstraints.OID);
			if (bcBytes != null)
				bcext = new BasicConstraints(bcBytes);
		}
		catch (ASN1Exception e){
			Debug.handleException(e);
		}
		if (bcext == null && !params.isIgnoreOldVersionCert()) {
			INISAFECore.CoreLogger(
					INISAFECore.ERROR,
					"X.509 인증서 확장 필드에 BasicConstraints 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다");
			throw new UndeterminedCertStatusException(
					"there is not BasicConstraints in extension field of X509 certificate "+
					"(certificate under version 3 does not support CRL)");
		}
		//CRLDistributionPoint
		CRLDistPoints crldp = null;
		try {
			byte[] crldpBytes = cert
					.getExtensionValue(CRLDistPoints.OID);
			if (crldpBytes != null)
				crldp = new CRLDistPoints(crldpBytes);
		} catch (ASN1Exception e) {	
			Debug.handleException(e);
		}
		if(crldp==null && !params.isIgnoreOldVersionCert()){
			INISAFECore.CoreLogger(INISAFECore.ERROR , "X.509 인증서 확장 필드에 CRLDistributionPoint 가 존재하지 않습니다.(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다.");
			throw new UndeterminedCertStatusException(
					"there is not CRLDistributionPoint in extension field of X509 certificate. "+
					"(certificate under version 3 does not support CRL)");
		}

		int version = cert.getVersion();
		if (params.isIgnoreOldVersionCert() && ((version == 1) || (version == 2))
				&& !(params.isUseUserDefinedCRL())) {
			return true;
		}
		//ignoreCA여부
		if (bcext != null && params.isIgnoreCACert()&&bcext.isCA()) {
			return true;
		}


		//subject DN과 issuer DN이 같으면 ROOT 인증서 이므로 사용 가능하다.
		if(cert.getIssuerDN().toString().equals(cert.getSubjectDN().toString())) {
			if( isDebug )
				System.out.println("Root Ca인증서 : [ " + cert + " ]");
			return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,
				params.getCrlIssuerManager(), params.isVerifyCRL(), params
						.isUseDeltaCRL());
		//여기서 사용자 메모리에 저장된 CRL 사용 여부 검사
		if(params.isUseUserDefinedCRL()){
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}
		try {
			if(crlChecker == null)
			{	
				INISAFECore.CoreLogger(INISAFECore.ERROR, "an error occurred during making object of CRLChecker");
				throw new UndeterminedCertStatusException(
						"CRLCheck 객체 생성 중 에러가 발생했습니다.");
			}
			int status = crlChecker.getCertStatus();
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}else if(status == CertStatusInfo.CERT_STATUS_UNREVOKED || status == CertStatusInfo.CERT_STATUS_UNDETERMINED){
				INISAFECore.CoreLogger(INISAFECore.ERROR, "인증서의 상태를 검증할 수 없습니다. 네트워크 상태를 점검하세요.");
				throw new UndeterminedCertStatusException(
						"cannot verify certificate status, check network state.");
			}else{
				return false;
			}
		} catch (CRLException e) {
			Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}

}
