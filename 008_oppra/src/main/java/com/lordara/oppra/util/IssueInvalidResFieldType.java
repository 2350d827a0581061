/*
 * Twelve field positions, 0 through 11, as non-final static ints; unlike IssueValidResFieldType,
 * JuminID sits at 7 and the Lordara fields at 8 to 11.
 */
package com.lordara.oppra.util;

public class IssueInvalidResFieldType {
    public static int ResLen = 0;
    public static int ResCode = 1;
    public static int ResMsg = 2;
    public static int RegOrgCode = 3;
    public static int OpID = 4;

    public static int RegDate = 5;
    public static int SerialNum = 6;

    public static int JuminID = 7;

    public static int LordaraResCode = 8;
    public static int LordaraResMsg = 9;
    public static int LordaraSub3 = 10;
    public static int LordaraSub4 = 11;

}
