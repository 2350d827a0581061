package com.lordara.cpv.wrapper;

import com.lordara.cpv.CertPathContext;
import com.lordara.cpv.CertPathValidateResult;
import com.lordara.cpv.CertPathValidator;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.TrustManagerParameters;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.LdapTrustManagerParameters;
import com.lordara.cpv.util.CertUtil;
import com.lordara.paccel.INISAFEPaccelClient;
import com.lordara.x509.CRLs;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 설정(Properties)으로 인증서 경로 검증을 하는 창구. 키는 다음과 같다 (README 의 CPV.properties 참고).
 * <ul>
 * <li>TrustManager - Default (기본) 또는 LDAP</li>
 * <li>TrustCerts - Default 이면 신뢰할 인증서 파일, LDAP 이면 디렉토리 서버 URL 들 (쉼표로 구분)</li>
 * <li>CheckCertStatus - CRL 로 인증서 상태를 확인할지 (기본 true)</li>
 * <li>VerifyCRL - CRL 서명을 신뢰 인증서로 검증할지 (기본 false)</li>
 * <li>CRLs - 배포지점 대신 쓸 CRL 파일들 (쉼표로 구분, 없으면 배포지점에서 받는다)</li>
 * <li>InitialPolicies - 받아들일 인증서 정책 OID 들 (쉼표로 구분, 기본 anyPolicy 2.5.29.32.0)</li>
 * </ul>
 * 두 번째 인자는 CRL 저장소 설정 파일(StoreManager.properties)의 경로이다.
 */
public class CPVWrapper {

	private Properties props;
	private String storeConfigPath;

	private TrustManager trustManager;
	private boolean checkCertStatus;
	private boolean verifyCRL;
	private CRLs userCRLs;
	private String[] initialPolicies;

	/**
	 * 설정 파일로 만든 <tt>CPVWrapper</tt> 를 리턴한다. 파일이 바뀌면 다시 읽는다 ({@link CPVWrapperManager}).
	 *
	 * @param configFile CPV 설정 파일 경로
	 * @param storeConfigPath StoreManager.properties 경로
	 */
	public static CPVWrapper getInstance(String configFile, String storeConfigPath) throws Exception {
		return CPVWrapperManager.getInstance().getCPVWrapper(configFile, storeConfigPath);
	}

	public CPVWrapper(Properties props, String storeConfigPath) throws Exception {
		this.props = props;
		this.storeConfigPath = storeConfigPath;
		reInit();
	}

	/**
	 * 설정을 다시 읽어 신뢰 인증서, CRL 과 검증 설정을 새로 만든다.
	 */
	synchronized void reInit() throws Exception {
		String tmName = props.getProperty("TrustManager", "Default").trim();
		String[] trust = list("TrustCerts");
		TrustManagerParameters tmParams;
		if (tmName.equals("LDAP")) {
			LdapTrustManagerParameters ldap = new LdapTrustManagerParameters();
			for (int i = 0; i < trust.length; i++) {
				ldap.addServerUrl(trust[i]);
			}
			tmParams = ldap;
		} else {
			DefaultTrustManagerParameters def = new DefaultTrustManagerParameters();
			for (int i = 0; i < trust.length; i++) {
				X509Certificate cert = CertUtil.loadCertificate(trust[i]);
				if (cert == null) {
					throw new Exception("cannot load the trusted certificate " + trust[i]);
				}
				def.addTrustCert(cert);
			}
			tmParams = def;
		}
		TrustManager tm = TrustManager.getInstance(tmName, tmParams);

		String[] crlFiles = list("CRLs");
		CRLs crls = null;
		if (crlFiles.length > 0) {
			crls = new CRLs();
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "Lordara");
			for (int i = 0; i < crlFiles.length; i++) {
				FileInputStream in = new FileInputStream(crlFiles[i]);
				try {
					crls.add((X509CRL) cf.generateCRL(in));
				} finally {
					in.close();
				}
			}
		}

		String[] policies = list("InitialPolicies");
		if (policies.length == 0) {
			policies = new String[] { "2.5.29.32.0" };
		}

		trustManager = tm;
		userCRLs = crls;
		initialPolicies = policies;
		checkCertStatus = !"false".equalsIgnoreCase(props.getProperty("CheckCertStatus", "true").trim());
		verifyCRL = "true".equalsIgnoreCase(props.getProperty("VerifyCRL", "false").trim());
	}

	private String[] list(String key) {
		StringTokenizer st = new StringTokenizer(props.getProperty(key, ""), ",");
		String[] items = new String[st.countTokens()];
		for (int i = 0; i < items.length; i++) {
			items[i] = st.nextToken().trim();
		}
		return items;
	}

	/**
	 * 인증서를 설정에 따라 검증한다.
	 *
	 * @return 검증 결과 (신뢰 인증서, 공개키, 정책 트리)
	 * @throws Exception 검증에 실패했을 때 (폐지된 인증서이면 CertRevokedException)
	 */
	public CertPathValidateResult validate(X509Certificate cert) throws Exception {
		return validate(cert, "0", null);
	}

	/**
	 * @param hsm 서명 검증에 쓸 장치: "0" 소프트웨어, "1" HSM (nCipherKM), "2" Paccel
	 */
	public CertPathValidateResult validate(X509Certificate cert, String hsm) throws Exception {
		return validate(cert, hsm, null);
	}

	/**
	 * @param hsm 서명 검증에 쓸 장치: "0" 소프트웨어, "1" HSM (nCipherKM), "2" Paccel
	 * @param paccel hsm 이 "2" 일 때 서명을 검증할 Paccel 클라이언트
	 */
	public CertPathValidateResult validate(X509Certificate cert, String hsm, INISAFEPaccelClient paccel)
			throws Exception {
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.addCert(cert);
		params.setTrustManager(trustManager);
		for (int i = 0; i < initialPolicies.length; i++) {
			params.addUserInitialPolicy(initialPolicies[i]);
		}
		params.setCheckCertStatus(checkCertStatus);
		if (checkCertStatus) {
			if (storeConfigPath != null) {
				CRLManager.setStoreManagerConfigPath(storeConfigPath);
			}
			CRLCertStatusManagerParameters crlParams = new CRLCertStatusManagerParameters();
			crlParams.setCrlIssuerManager(trustManager);
			crlParams.setVerifyCRL(verifyCRL);
			if (userCRLs != null) {
				crlParams.setUseUserDefinedCRL(true);
				crlParams.setUserDefinedCompleteCRLs(userCRLs);
			}
			params.setCertStatusChecker(CertStatusManager.getInstance("CRL", crlParams));
		}
		if (hsm != null) {
			params.setHSMUseable(hsm);
		}
		params.setPaccelInitial(paccel);

		CertPathContext ctx = CertPathBuilder.getInstance("Default").build(params);
		return new CertPathValidator(ctx).validate();
	}
}
