/*
 * Parses a response given as a common part and a data part. getRecords splits dataPart into
 * length-prefixed records whose count comes from commonPart. A caller passes one record to
 * setRecord, and every getter then reads that record through parse. Getters never look at
 * commonPart or dataPart, so setRecord must come first.
 */
package com.lordara.oppra.util;

import com.lordara.oppra.IniOPPRAInfo;

import java.io.UnsupportedEncodingException;

public class JohoeiDataParser {
	public String commonPart = "";
	public String dataPart = "";
	public int type = 0;
	public String recordStr="";

	
	public JohoeiDataParser() {
	}

	public JohoeiDataParser(String common, String data) {
		commonPart = common;
		dataPart = data;
	}

   public String getResLen(){  
     return parse( JohoeiValidResFieldType.ResLen );
   }
   
   public String getResCode(){  
     return parse( JohoeiValidResFieldType.ResCode );
   }
   
   public String getResMsg(){  
	 return parse( JohoeiValidResFieldType.ResMsg );
   }
 
   public String getRegOrgCode(){  
	 return parse( JohoeiValidResFieldType.RegOrgCode);
   }
 
   public String getOpID(){  
	 return parse( JohoeiValidResFieldType.OpID );
   }
 
   public String getCertPolicy(){  
     return parse( JohoeiValidResFieldType.CertPolicy );
   }
 
   public String getCertSerial(){  
     return parse( JohoeiValidResFieldType.CertSerial);
   }

   public String getUserID(){  
	 return parse( JohoeiValidResFieldType.UserID );
   }
 
   public String getSubjectDN(){
	 return parse( JohoeiValidResFieldType.SubjectDN );
   }
 
   public String getJuminID(){  
	 return parse( JohoeiValidResFieldType.JuminID );
   }
 
   public String getNotBefore(){  
	 return parse( JohoeiValidResFieldType.NotBefore );
   }
 
   public String getNotAfter(){  
	 return parse( JohoeiValidResFieldType.NotAfter );
   }
 
   public String getCertStatus(){  
	 return parse( JohoeiValidResFieldType.CertStatus );
   }
 
   public String getTotalRecordNum(){  
     return parse( JohoeiValidResFieldType.TotalRecordNum );
   }
 
   public String getCurrentRecorNum(){  
     return parse( JohoeiValidResFieldType.CurrentRecorNum );
   }

   public String getLordaraResCode(){  
	 return parse( JohoeiValidResFieldType.LordaraResCode );
   }
 
   public String getLordaraResMsg(){  
	 return parse( JohoeiValidResFieldType.LordaraResMsg );
   }
 
   public String getLordaraSub2(){  
	 return parse( JohoeiValidResFieldType.LordaraSub2 );
   }
 
   public String getLordaraSub3(){  
	 return parse( JohoeiValidResFieldType.LordaraSub3 );
   }

   public String getCode(){  
	 String maincode = parse( JohoeiValidResFieldType.ResCode );
	 String subcode = parse( JohoeiValidResFieldType.LordaraResCode );

	 return maincode + subcode;
   }
 
   public String getMsg(){  
	 String mainmsg = parse( JohoeiValidResFieldType.ResMsg );;
	 String submsg = parse( JohoeiValidResFieldType.LordaraResMsg );
  
	 return mainmsg + submsg;
   }	
   
	public void setRecord(String data){	
	 			recordStr=data;
	}
	
	public String[] getRecords(){		
		
		String[] records = null;    
		String value = null;
		String resMsg = dataPart; 
		int num =0;
		int subNum =0;
		int len =0;
		
		String temp = resMsg.substring(0, resMsg.lastIndexOf("$"));
		
		int recordNum = 0;

		// record count is carried in the common part
		recordNum = Integer.parseInt(commonPart.substring(17,20));
		// The count is the three characters at offsets 17 to 19 of commonPart. Non-digits throw
		// NumberFormatException, and a negative count or one above dataPart's length throws
		// IllegalArgumentException.
		if(recordNum < 0 || recordNum > resMsg.length()){
			throw new IllegalArgumentException("record count out of range : " + recordNum);
		}
		records = new String[recordNum];

		byte[] bData = null;
		if(IniOPPRAInfo.CharacterEncodiing!=null){
			try {
				 bData = resMsg.getBytes( IniOPPRAInfo.CharacterEncodiing );
			} catch( UnsupportedEncodingException ex ) {    					
				 ex.printStackTrace();
			}    			
		}else bData = resMsg.getBytes(); //Default 
		byte[] btempData = null;
		byte[] blen = new byte[4];
		int remain = bData.length;
		for(int i=0; i<recordNum; i++){
			if(remain < 4){
				throw new IllegalArgumentException("record data too short");
			}
			System.arraycopy(bData, 0, blen, 0, 4);    			
			// Every record, starting at index 0, is a four-digit ASCII byte length followed by
			// that many bytes in the configured encoding; a length past the bytes left throws.
			len =  Integer.parseInt(new String(blen));//0~3까지 length
			if(len < 0 || len > remain - 4){
				throw new IllegalArgumentException("record length out of range : " + len);
			}
			btempData = new byte[len];
	
			System.arraycopy(bData, 4, btempData,0, len);
			
			if(IniOPPRAInfo.CharacterEncodiing!=null){
				try {
					// The length prefix stays on the record, so "0003ABC0002XY" with a count of 2
					// gives "0003ABC" and "0002XY". The four digits therefore start the first $
					// token, where parse reads ResLen.
					records[i] =  new String(blen) + new String(btempData, IniOPPRAInfo.CharacterEncodiing);    					
				} catch( UnsupportedEncodingException ex ) {    					
					ex.printStackTrace();
				}    			
			}else records[i] =  new String(blen) + new String(btempData); //Default 
			
			
			// Moves the unread bytes to offset 0 so each length is read from the front; remain
			// counts the valid ones.
			System.arraycopy(bData, len+4,bData,0,bData.length-(len+4));
			remain -= len+4;
		}
		
		return records;
	}
	
	public String parse(int type){
		String value = " ";
		SimpleStringTokenizer token  = null;

		token = new SimpleStringTokenizer(recordStr,"$");
		int tokenCount = token.countToken();

		// Fewer than 17 tokens marks the short form. RegOrgCode then yields " ", and
		// LordaraResCode and LordaraResMsg move to 3 and 4, their positions in
		// JohoeiInvalidResFieldType. The RegOrgCode test must stay first, or a remapped
		// LordaraResCode would return " ".
		if(tokenCount < 17) {
			if (type == JohoeiValidResFieldType.RegOrgCode    ) return value;
			if (type == JohoeiValidResFieldType.LordaraResCode) type = JohoeiValidResFieldType.RegOrgCode;
			if (type == JohoeiValidResFieldType.LordaraResMsg ) type = JohoeiValidResFieldType.OpID;
		}

		int   num = 0;
		int fixType = type;

		// Positions 0 and 1 both select the first token, counted as 0. Any other N selects the Nth
		// token counting from one, or the last token if there are fewer.
		if( type == 0 || type == 1 ){
			num = -1;
			fixType = 0;
		}

		while(true) {
			if(!token.hasMoreTokens()){
				return value;
			}
			num++;
			value = token.nextToken();

			if(num == fixType){
				break;
			}
		}

		// A first token "0042ABC" gives "0042" for 0 and "ABC" for 1.
		if(type == 0){
			return value.substring(0,4);
		}
		else if(type == 1){
			return value.substring(4,7);
		}

		return value;
	}
 
}
