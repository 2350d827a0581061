/*
 * Twelve field positions, 0 through 11, from ResLen to LordaraSub3; each is a plain static int, so
 * a caller could reassign it.
 */
package com.lordara.oppra.util;

public class ChangeValidResFieldType {
    public static int ResLen = 0;
    public static int ResCode = 1;
    public static int ResMsg = 2;
    public static int RegOrgCode = 3;
    public static int OpID = 4;

    public static int CertPolicy = 5;
    public static int CertSerial = 6;                /*인증서 일련번호*/

    public static int ServiceGubunCode = 7;

    public static int LordaraResCode = 8;
    public static int LordaraResMsg = 9;
    public static int LordaraSub2 = 10;
    public static int LordaraSub3 = 11;

}
