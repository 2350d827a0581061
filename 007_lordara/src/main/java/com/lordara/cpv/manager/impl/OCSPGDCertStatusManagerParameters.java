package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * {@link OCSPGDCertStatusManager} 가 사용하는 파라미터.
 * 설정 파일 경로를 담고, 서버 정보는 {@link OCSPGDCertStatusManager} 가 설정 파일
 * (OCSPGD.Version, IP, Port, RACode, DBQuery, CertRegURL, Issuer.N)에서 읽어 채운다.
 *
 * @see OCSPGDCertStatusManager
 */
public class OCSPGDCertStatusManagerParameters implements CertStatusManagerParameters {

	/** 설정 파일 경로 */
	String propertiesPath;

	/** OCSPGD 버전(3, 4) */
	public static int version;

	/** OCSPGD 서버 주소 */
	public static String ipAddr;

	/** OCSPGD 서버 포트 */
	public static int port;

	/** RA(TP) 코드 */
	public static String raCode;

	/** 사용자 정보 조회(80) 여부 */
	public static boolean dbQuery;

	/** 인증서 가입자 등록 페이지 URL */
	public static String certRegURL;

	/** OCSPGD 가 담당하는 발급자 DN 문자열 */
	public static String[] issuers;

	public OCSPGDCertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
