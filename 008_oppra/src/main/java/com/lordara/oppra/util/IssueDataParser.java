/*
 * Reads fields of a $-delimited issue response held in msg. Every getter passes an
 * IssueValidResFieldType position to parse, which walks the tokens to that position and remaps
 * positions when the response is short. getCode and getMsg join the main code or message with the
 * Lordara one.
 */
package com.lordara.oppra.util;

/**
 * <p>Title: IssueDataParser</p>
 * <p>Description: 인증서정보 발급 요청 시 response용 데이터에서 필요한 정보를 얻기 위함 </p>
 */

public class IssueDataParser {
	public String msg = null;
	public int type = 0;

	
	public IssueDataParser() {
	}

	public IssueDataParser(String data) {
		msg = data;
	}

   public String getResLen(){  
     return parse( IssueValidResFieldType.ResLen );
   }
   
   public String getResCode(){  
     return parse( IssueValidResFieldType.ResCode );
   }
   
   public String getResMsg(){  
	 return parse( IssueValidResFieldType.ResMsg );
   }
 
   public String getRegOrgCode(){  
	 return parse( IssueValidResFieldType.RegOrgCode);
   }
 
   public String getOpID(){  
	 return parse( IssueValidResFieldType.OpID );
   }
 
   public String getRegDate(){   
	 return parse( IssueValidResFieldType.RegDate);
   }
 
   public String getJubsuSerialNum(){  
	 return parse( IssueValidResFieldType.JubsuSerialNum);
   }
 
   public String getOrgName(){  
	 return parse( IssueValidResFieldType.OrgName );
   }
 
   public String getDetailName(){
	 return parse( IssueValidResFieldType.DetailName );
   }
 
   public String getUserID(){ 
	 return parse( IssueValidResFieldType.UserID );
   }
 
   public String getJuminID(){ 
	 return parse( IssueValidResFieldType.JuminID );
   }
 
   public String getCertPolicy(){  
     return parse( IssueValidResFieldType.CertPolicy );
   }
 
   public String getRefNum(){
     return parse( IssueValidResFieldType.RefNum );
   }
 
   public String getAppCode(){
     return parse( IssueValidResFieldType.AppCode );
   }
 
   public String getRootCertHash(){
     return parse( IssueValidResFieldType.RootCertHash);
   }
 
   public String getLordaraResCode(){  
	 return parse( IssueValidResFieldType.LordaraResCode );
   }
 
   public String getLordaraResMsg(){  
	 return parse( IssueValidResFieldType.LordaraResMsg );
   }
 
   public String getLordaraRefNum(){  
	 return parse( IssueValidResFieldType.LordaraRefNum );
   }
 
   public String getLordaraAppCode(){  
	 return parse( IssueValidResFieldType.LordaraAppCode );
   }

   /**
    * Plain concatenation of the two parse results, so "ABC" and "X1" give "ABCX1".
    */
   public String getCode(){  
	 String maincode = parse( IssueValidResFieldType.ResCode );
	 String subcode = parse( IssueValidResFieldType.LordaraResCode );

	 return maincode + subcode;
   }
 
   public String getMsg(){  
	 String mainmsg = parse( IssueValidResFieldType.ResMsg );;
	 String submsg = parse( IssueValidResFieldType.LordaraResMsg );
  
	 return mainmsg + submsg;
   }


	public String parse(int type){
		String value = " ";
		SimpleStringTokenizer token  = null;

		token = new SimpleStringTokenizer(msg,"$");
		int tokenCount = token.countToken();
		// Shorter responses lack the name fields; later fields shift forward
		if(tokenCount < 18) {
			if (type == IssueValidResFieldType.OrgName       ) return value;
			if (type == IssueValidResFieldType.DetailName    ) return value;
			if (type == IssueValidResFieldType.UserID        ) return value;
			// Each test sees the type as already changed by the earlier ones. The new values 7 to
			// 11 match no later test, so nothing is remapped twice, and any reordering must keep
			// that true. JuminID, LordaraResCode and LordaraResMsg land on 7, 8 and 9, their
			// positions in IssueInvalidResFieldType.
			if (type == IssueValidResFieldType.JuminID       ) type = IssueValidResFieldType.OrgName;
			if (type == IssueValidResFieldType.LordaraResCode) type = IssueValidResFieldType.DetailName;
			if (type == IssueValidResFieldType.LordaraResMsg ) type = IssueValidResFieldType.UserID;
			if (type == IssueValidResFieldType.LordaraRefNum ) type = IssueValidResFieldType.JuminID;
			if (type == IssueValidResFieldType.LordaraAppCode) type = IssueValidResFieldType.CertPolicy;
		}

		int   num = 0;
		int fixType = type;

		// Positions 0 and 1 both read the first token, which is counted as 0 because num starts at
		// -1; any other position N is the Nth token counting from one.
		if( type == 0 || type == 1 ){
			num = -1;
			fixType = 0;
		}

		while(true) {
			// If tokens run out, the last token read is returned, or " " if none was read.
			if(!token.hasMoreTokens()){
				return value;
			}
			num++;
			value = token.nextToken();

			if(num == fixType){
				break;
			}
		}

		// The first token packs both values, so "0042ABC" gives "0042" for 0 and "ABC" for 1; a
		// token under seven characters throws StringIndexOutOfBoundsException.
		if(type == 0){
			return value.substring(0,4);
		}
		else if(type == 1){
			return value.substring(4,7);
		}

		return value;
	}
 
}
