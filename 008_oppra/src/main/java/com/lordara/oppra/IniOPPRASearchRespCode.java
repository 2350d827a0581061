package com.lordara.oppra;

/**
 *	조회 응답 코드값 지정 클래스
 *
 */

public class IniOPPRASearchRespCode {
	/**
	 * Indexes match IniOPPRACodeType only up to OpID and at SerialNum; UserID is 7 here but 9
	 * there, so pick the class that fits the response.
	 */
	public static int UnKnown	= 0;                // 코드 알수 없음
	public static int ResCode	= 1;                // 응답 코드
	public static int ResMsg	= 2;                // 응답 메세지
	public static int RegOrgCode	= 3;                // 기관코드
	public static int OpID	= 4;                // 업무코드
	public static int Policy	= 5;                // 가입자정책
	public static int SerialNum	= 6;                // 인증서일련번호
	public static int UserID	= 7;                // 회원ID
	public static int SubjectDN	= 8;                // 인증서 DN
	public static int JuminID	= 9;                // 주민등록번호
	public static int ValidDate_S   = 10;               // 유효기간 시작일자
	public static int ValidDate_E   = 11;               // 유효기간 만료일자
	public static int Status	= 12;               // 인증서 상태
	public static int TotalRecNum   = 13;               // 전체 레코드 수
	public static int CurrentRecNum = 14;               // 현재 레코드 번호
};
