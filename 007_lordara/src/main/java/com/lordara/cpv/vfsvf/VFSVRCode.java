package com.lordara.cpv.vfsvf;

/**
 * VFSVR 클라이언트 오류 코드. {@link VFSVRException} 의 에러 코드로 쓰인다.
 * 서버가 돌려주는 응답 코드(000 정상, 999 {@link VFSVRClient#OCSP_ERRCODE})와 겹치지 않는다.
 */
public class VFSVRCode {

	/** 서버 연결 실패 */
	public static final String ERR_Socket = "901";

	/** 소켓 입출력 스트림 오류 */
	public static final String ERR_SocketIO = "902";

	/** 요청 전문 송신 실패 */
	public static final String ERR_SocketRequest = "903";

	/** 응답 전문 수신 실패 */
	public static final String ERR_SocketResponse = "904";

	/** PEM 을 DER 로 변환 실패 */
	public static final String ERR_PEMtoDER = "905";

	/** DER 를 PEM 으로 변환 실패 */
	public static final String ERR_DERtoPEM = "906";

	/** 조회 중 오류 */
	public static final String ERR_NULLPOINTER = "907";

	/** 인증서 인코딩 실패 */
	public static final String ERR_X509CERT = "908";
}
