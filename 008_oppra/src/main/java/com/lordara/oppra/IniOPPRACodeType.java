/*
 * Integer codes for response fields numbered 0 to 12, plus RefNum214 and AppCode214, which give
 * RefNum and AppCode the values 8 and 9; all are mutable static fields.
 */
package com.lordara.oppra;

public class IniOPPRACodeType
{
	public static int UnKnown	= 0;
	public static int ResCode	= 1;
	public static int ResMsg	= 2;
	public static int RegOrgCode	= 3;
	public static int OpID	= 4;
	public static int RegDate	= 5;
	public static int SerialNum	= 6;
	public static int OrgName	= 7;
	public static int DetailName	= 8;
	public static int UserID	= 9;
	public static int JuminID	= 10;
	public static int RefNum	= 11;
	public static int AppCode	= 12;
    
	public static int RefNum214 = 8;
	public static int AppCode214 = 9;
};
