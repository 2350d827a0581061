/*
 * Seven positions, 0 to 6; short records in JohoeiDataParser.parse use its LordaraResCode and
 * LordaraResMsg values, 3 and 4.
 */
package com.lordara.oppra.util;

public class JohoeiInvalidResFieldType {
    public static int ResLen = 0;
    public static int ResCode = 1;
    public static int ResMsg = 2;

    public static int LordaraResCode = 3;
    public static int LordaraResMsg = 4;
    public static int LordaraSub2 = 5;
    public static int LordaraSub3 = 6;

}
