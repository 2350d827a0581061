package com.lordara.oppra.util;

/**
 * Positions used by IssueDataParser.parse. Positions 0 and 1 both refer to the first token, and N
 * ≥ 2 is the Nth token.
 */
public class IssueValidResFieldType {
    public static int ResLen= 0;
    public static int ResCode= 1;               /*Field에서의 위치. 이하 동일함*/
    public static int ResMsg= 2;
    public static int RegOrgCode= 3;
    public static int OpID= 4;
    public static int RegDate = 5;
    public static int JubsuSerialNum = 6;
    public static int OrgName= 7;
    public static int DetailName= 8;
    public static int UserID= 9;
    public static int JuminID= 10;
    public static int CertPolicy= 11;           /*정책정보 (A1n1m1)*/
                                                /*A:용도, 0:서명용 1:암호용 2:세션키배답용*/
                                                /*  3:인증서발급용->xgate관리용, 4:인증서나인증기관폐쇄용->xgate관리용*/
                                                /*  9:전자정부용*/
                                                /*n:인증서 종류, 0:개인 1:기업 2:관리용 9:전자정부*/
                                                /*m:인증서 정책, 0:전용 1:은행/증권용 2:범용 3:카드용 4,5,6,7,8ipervex전용 9:서버용*/
    public static int RefNum         = 12;  				/*01/02입력*/
    public static int AppCode        = 13;				/*01 : 신규인증서 발급*/
                                                        /*02 : 인증서 갱신, 재발급*/

    public static int RootCertHash   = 14;
    /**
     * Positions 15–18 exist only in responses of 18 or more tokens. Shorter responses are remapped
     * onto 7–11 in IssueDataParser.parse.
     */
    public static int LordaraResCode = 15;
    public static int LordaraResMsg  = 16;
    public static int LordaraRefNum  = 17;
    public static int LordaraAppCode = 18;
}
