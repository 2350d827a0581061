package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * {@link OPPRACertStatusManager} 가 사용하는 파라미터.
 * 설정 파일 경로를 담고, RA 코드와 서버 목록은 {@link OPPRACertStatusManager} 가 설정 파일
 * (OPPRA.RACode, OPPRA.N.Version/IP/Port/Issuer/Subject/Advanced)에서 읽어 채운다.
 *
 * @see OPPRACertStatusManager
 */
public class OPPRACertStatusManagerParameters implements CertStatusManagerParameters {

	/** 설정 파일 경로 */
	String propertiesPath;

	/** RA 코드 */
	public static String raCode;

	/** 서버별 OPPRA 버전(4, 5) */
	int[] versions;

	/** 서버별 주소 */
	String[] ipAddrs;

	/** 서버별 포트 */
	int[] ports;

	/** 서버가 담당하는 발급자 DN 문자열 */
	String[] issuers;

	/** 서버가 담당하는 주체 DN 문자열(빈 문자열이면 모두) */
	String[] subjects;

	/** 서버별 상세 조회 여부("true"/"false") */
	String[] advanced;

	public OPPRACertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
