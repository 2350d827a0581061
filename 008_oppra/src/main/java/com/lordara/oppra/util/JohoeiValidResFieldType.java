/*
 * Nineteen positions, 0 through 18, read by JohoeiDataParser. Positions 0 and 1 both name the
 * first $ token, its first four and next three characters, and each N from 2 names the Nth token
 * counting from one.
 */
package com.lordara.oppra.util;

public class JohoeiValidResFieldType {
    public static int ResLen = 0;
    public static int ResCode = 1;
    public static int ResMsg = 2;
    public static int RegOrgCode = 3;
    public static int OpID = 4;
    public static int CertPolicy = 5;
    public static int CertSerial = 6;                /*인증서 일련번호*/
    public static int UserID = 7;
    public static int SubjectDN = 8;
    public static int JuminID = 9;
    public static int NotBefore = 10;
    public static int NotAfter = 11;
    public static int CertStatus = 12;
    public static int TotalRecordNum = 13;
    public static int CurrentRecorNum = 14;

    public static int LordaraResCode = 15;
    public static int LordaraResMsg = 16;
    public static int LordaraSub2 = 17;
    public static int LordaraSub3 = 18;

}
