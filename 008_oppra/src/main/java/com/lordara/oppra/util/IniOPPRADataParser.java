/*
 * Reads a $-delimited message held in msg. getCodeData and parse pick one token by its count from
 * one. getRecords cuts the message into a header record followed by length-prefixed records,
 * decoding with IniOPPRAInfo.CharacterEncodiing when it is set.
 */
package com.lordara.oppra.util;

import com.lordara.inibase.logger.Logger;
import com.lordara.oppra.IniOPPRAInfo;

import java.io.UnsupportedEncodingException;

/**
 * <p>Title: IniOPPRADataParser</p>
 * <p>Description: 통신시 요청의 native 메시지에서 필요한 필드 정보를 파싱하기 위함
 * 			      주어진 필드정보 타입에 따라 필요한 값을 반환해준다.
 * </p>
 */

public class IniOPPRADataParser {
	public String msg = null;
	public int type = 0;
	Logger logger = Logger.getLogger(getClass().getName());

	
	public IniOPPRADataParser() {
	}

	public IniOPPRADataParser(String data) {
		msg = data;
	}

	/**
	 * Returns the token whose count, from one, equals fieldType, and stores fieldType in type.
	 * With fewer tokens, the last one read comes back; for example "A$B$C" gives "B" for 2 and "C"
	 * for 5.
	 */
	public String getCodeData(int fieldType){
		type = fieldType;
		
		SimpleStringTokenizer token  = null;
		String d = msg;
		String value=null;
		int   num = 0;
				
		 token = new SimpleStringTokenizer(d, "$");
		 
		 while(token.hasMoreTokens()) {
			value = token.nextToken();
			num++;

			if(num == type){
				break;		
			}		     
		 }	

		return value;
	}
	  
	public String[] getRecords(){		
		String[] records = null;    
		String value = null;
		SimpleStringTokenizer token = null;
		String resMsg = msg; 
		int num =0;
		int subNum =0;
		int len =0;
		
		String temp = resMsg.substring(0, resMsg.lastIndexOf("$"));
		
		int recordNum = 0;
		
		try{    		
			// The count is the token before the final $, so "...$3$" gives 3. A non-number, or a
			// count outside 1 to the message length, returns the whole message as one record.
			recordNum = Integer.parseInt(temp.substring( temp.lastIndexOf("$", temp.length())+1, temp.length() ));
			if(recordNum < 1 || recordNum > resMsg.length()){
				throw new NumberFormatException("record count out of range : " + recordNum);
			}
		}catch(Exception e){
			records  = new String[1];
			records[0] = resMsg;
			return records;
		}

		records = new String[recordNum];
		
		token = new SimpleStringTokenizer(resMsg, "$");
		
		while(token.hasMoreTokens()){		
			num++;
			value = token.nextToken();
			 
			subNum += value.length(); 
					
			// The header is the first thirteen tokens plus one character each for the $ that
			// follows, so records[0] ends on the thirteenth $.
			if(num==13){
				subNum += 13;
				break;	
			}
		}
		
		records[0] = resMsg.substring(0,subNum);//마지막 $ 고려
	
		String remainedData = resMsg.substring(subNum,resMsg.length());    		
	   
		byte[] bData = null;
		if(IniOPPRAInfo.CharacterEncodiing!=null){
			try {
				 bData = remainedData.getBytes( IniOPPRAInfo.CharacterEncodiing );
			} catch( UnsupportedEncodingException ex ) {    					
				 ex.printStackTrace();
			}    			
		}else bData = remainedData.getBytes();
		
		byte[] btempData = null;
		byte[] blen = new byte[4];
		
		int remain = bData.length;
		for(int i=1; i<recordNum; i++){
			if(remain < 4){
				throw new IllegalArgumentException("record data too short");
			}
			System.arraycopy(bData, 0, blen, 0, 4);    			
			// Each later record is a four-digit ASCII byte length followed by that many bytes, and
			// the prefix is dropped; "0005HELLO0002HI" with a count of 3 yields "HELLO" and "HI".
			len =  Integer.parseInt(new String(blen));//0~3까지 length
			if(len < 0 || len > remain - 4){
				throw new IllegalArgumentException("record length out of range : " + len);
			}
			btempData = new byte[len];			
			System.arraycopy(bData, 4, btempData,0, len);
			try {
				records[i] = IniOPPRAInfo.CharacterEncodiing != null ? new String(btempData, IniOPPRAInfo.CharacterEncodiing) : new String(btempData);
			} catch( UnsupportedEncodingException ex ) {
				records[i] = new String(btempData);
			}
			System.arraycopy(bData, len+4,bData,0,bData.length-(len+4));
			remain -= len+4;
		}
		
		return records;
	}

	public String parse(String record, int fieldType){
		String value = null;
		SimpleStringTokenizer token = null;
		int   num = 0;

		token = new SimpleStringTokenizer(record, "$");

		while(token.hasMoreTokens()) {
			value = token.nextToken();
			num++;

			if(num == fieldType){
				break;		
			}		     
		}

		return value;
	}
	
	
}
