package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;

/**
 * {@link VFSVRCertStatusManager} 가 사용하는 파라미터.
 * 설정 파일 경로를 담고, 서버 정보는 {@link VFSVRCertStatusManager} 가 설정 파일
 * (VFSVR.IP, VFSVR.Port, VFSVF.Version)에서 읽어 채운다.
 *
 * @see VFSVRCertStatusManager
 */
public class VFSVRCertStatusManagerParameters implements CertStatusManagerParameters {

	/** 설정 파일 경로 */
	String propertiesPath;

	/** VFSVR 서버 주소 */
	public static String host;

	/** VFSVR 서버 포트 */
	public static int port;

	/** VFSVR 버전 */
	public static int version;

	public VFSVRCertStatusManagerParameters(String propertiesPath) {
		this.propertiesPath = propertiesPath;
	}
}
