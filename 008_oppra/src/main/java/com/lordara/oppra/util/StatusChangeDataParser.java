/*
 * Reads fields from a "$"-separated response held in msg. Each getter passes a
 * ChangeValidResFieldType constant to parse, which tokenizes the whole message again on every
 * call. msg must be non-null before any getter runs, so the no-argument constructor needs msg
 * assigned directly.
 */
package com.lordara.oppra.util;

public class StatusChangeDataParser {
	public String msg = null;
	public int type = 0;
	
	public StatusChangeDataParser() {}
	
	public StatusChangeDataParser(String data)
	{
		this.msg = data;
	}
		
	public String getResLen()
	{
		return parse(ChangeValidResFieldType.ResLen);
	}
	
	
	public String getResCode()
	{
		return parse(ChangeValidResFieldType.ResCode);
	}

	public String getResMsg()
	{
		return parse(ChangeValidResFieldType.ResMsg);
	}
	
	public String getRegOrgCode()
	{
		return parse(ChangeValidResFieldType.RegOrgCode);
	}

	public String getOpID()
	{
		return parse(ChangeValidResFieldType.OpID);
	}

	public String getCertPolicy()
	{
		return parse(ChangeValidResFieldType.CertPolicy);
	}

	public String getCertSerial()
	{
		return parse(ChangeValidResFieldType.CertSerial);
	}

	public String getServiceGubunCode()
	{
		return parse(ChangeValidResFieldType.ServiceGubunCode);
	}

	public String getLordaraResCode()
	{
		return parse(ChangeValidResFieldType.LordaraResCode);
	}

	public String getLordaraResMsg()
	{
		return parse(ChangeValidResFieldType.LordaraResMsg);
	}
	
	public String getLordaraSub2()
	{
		return parse(ChangeValidResFieldType.LordaraSub2);
	}
	
	public String getLordaraSub3()
	{
		return parse(ChangeValidResFieldType.LordaraSub3);
	}
	
	/**
	 * Joins the main result code and the sub result code with nothing between them; getMsg joins
	 * the two messages the same way.
	 */
	public String getCode()
	{
		String maincode = parse(ChangeValidResFieldType.ResCode);
		String subcode = parse(ChangeValidResFieldType.LordaraResCode);
		
		return maincode+subcode;
	}

	public String getMsg()
	{
		String mainmsg = parse(ChangeValidResFieldType.ResMsg);
		String submsg = parse(ChangeValidResFieldType.LordaraResMsg);
		
		return mainmsg+submsg;
	}
	

	/**
	 * Types 0 and 1 are both cut from the first token: chars 0–3 and chars 4–6, so "0123456$x"
	 * gives "0123" and "456". Any other type k returns token k-1, so type 2 gives "x". A first
	 * token shorter than seven chars makes the type 1 slice throw.
	 */
	public String parse(int type)
	{
		String value = "";
		SimpleStringTokenizer token = new SimpleStringTokenizer(this.msg, "$");

		int num = 0;
		int reqType = type;
		
		// types 0 and 1 are both cut out of the first token
		if ( type == 0 || type == 1 )
		{
			// Starting at -1 lets the first token reach num 0, matching reqType 0.
			num = -1;
			reqType = 0;
		}
		
		while ( token.hasMoreTokens() )
		{
			num++;
			value = token.nextToken();
			
			if ( num == reqType )
			{
				if ( type == 0 )
				{
					return value.substring(0,4);
				}
				else if ( type == 1 )
				{
					return value.substring(4,7);
				}
				else
					return value;
			}
		}

		return value;
	}
}
