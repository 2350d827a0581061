package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

/**
 * {@link CRLCertStatusManager} 클래스에서 사용되는 필드들로 구성된 클래스이다.<br>
 * {@link EnhancedCRLCertStatusManagerParameters} 와 같되, 사용자 정의 CRL 은 인증서별이 아니라 하나의 목록이다.
 * 
 * @see CRLCertStatusManager
 */
public class CRLCertStatusManagerParameters implements CertStatusManagerParameters {

	private boolean verifyCRL = false;
	private boolean useDeltaCRL;
	private boolean useUserDefinedCRL;

	private CRLs userDefinedCompleteCRLs = new CRLs();
	private CRLs userDefinedDeltaCRLs = new CRLs();
	private TrustManager crlIssuerManager;

	private boolean ignoreOldVersionCert = true;
	private boolean ignoreCACert = true;

	public CRLCertStatusManagerParameters() {
	}

	public TrustManager getCrlIssuerManager() {
		return crlIssuerManager;
	}

	/**
	 * CRL 서명을 검증할 때 (setVerifyCRL(true)) CRL 발급자의 인증서를 찾을 {@link TrustManager}를 설정한다.
	 */
	public void setCrlIssuerManager(TrustManager crlIssuerManager) {
		this.crlIssuerManager = crlIssuerManager;
	}

	public boolean isIgnoreCACert() {
		return ignoreCACert;
	}

	public void setIgnoreCACert(boolean ignoreCACert) {
		this.ignoreCACert = ignoreCACert;
	}

	public boolean isIgnoreOldVersionCert() {
		return ignoreOldVersionCert;
	}

	public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert) {
		this.ignoreOldVersionCert = ignoreOldVersionCert;
	}

	public boolean isUseDeltaCRL() {
		return useDeltaCRL;
	}

	public void setUseDeltaCRL(boolean useDeltaCRL) {
		this.useDeltaCRL = useDeltaCRL;
	}

	public boolean isVerifyCRL() {
		return verifyCRL;
	}

	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}

	/**
	 * 사용자 정의 CRL을 사용할 것인지를 알려준다. 사용하면 배포지점에서 CRL 을 받지 않는다.
	 */
	public boolean isUseUserDefinedCRL() {
		return useUserDefinedCRL;
	}

	public void setUseUserDefinedCRL(boolean useUserDefinedCRL) {
		this.useUserDefinedCRL = useUserDefinedCRL;
	}

	/**
	 * @return 사용자가 설정한 전체 CRL들, 설정하지 않았으면 빈 {@link CRLs}.
	 */
	public CRLs getUserDefinedCompleteCRLs() {
		return userDefinedCompleteCRLs;
	}

	public void setUserDefinedCompleteCRLs(CRLs userDefinedCompleteCRLs) {
		this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
	}

	/**
	 * @return 사용자가 설정한 델타 CRL들, 설정하지 않았으면 빈 {@link CRLs}.
	 */
	public CRLs getUserDefinedDeltaCRLs() {
		return userDefinedDeltaCRLs;
	}

	public void setUserDefinedDeltaCRLs(CRLs userDefinedDeltaCRLs) {
		this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
	}
}
