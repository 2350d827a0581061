/*
 * Resolves IniOPPRA's connection settings from a properties file loaded through PropertiesLoad. A
 * constructor picks the key kind, OPPRA when SERVICEPROVIDER is "01" and GATEWAY otherwise,
 * defaults CACODE to "01" and loads the file via init. Each getter then builds a key from those
 * values and reads it, most of them with a default.
 */
package com.lordara.oppra;

import java.util.Map;

/** 
 *	OPPRA 접속을 위한 설정파일 정보를  읽어오는 역할을 하는 Class 
 */

public class IniOPPRAInfo {   

        String SERVICEPROVIDER; 		// 사업자 구분자
        String CACODE; 				// CA코드, 초기값은 '01' 입니다. 
        private String server; 			// OPPRA서버 IP		
	private String port; 			// OPPRA서버 PORT
        private String configPath;
        String isOPPRA;
      
        /**
         * Static values shared by every instance, written by IniOPPRA's setters and by the
         * constructors.
         */
        public static String  SocketTimeout;
        public static String  ResponseMsgLanguage;
        public static String  ResponseMsgLanguageEncoding;
        public static String ResponseBundleMode;
        public static String CharacterEncodiing;
        private static PropertiesLoad loader = null;
        String version;
   
        /**
   	 * 클래스 생성자
   	 */
   	public IniOPPRAInfo(Map map, String configPath) throws Exception {
                // ResponseBundleMode is static, so this resets it for every instance.
                this.ResponseBundleMode="false";
                this.SERVICEPROVIDER = (String)map.get("SERVICEPROVIDER");
                this.CACODE = (String)map.get("CACODE");
                if(this.CACODE == null){	
			this.CACODE = "01";
		}
                this.configPath = configPath;

                // A null SERVICEPROVIDER from the map throws NullPointerException here, whereas
                // the other constructor compares from the literal side and treats null as GATEWAY.
                if(SERVICEPROVIDER.equals("01")){
                    isOPPRA = "OPPRA";
                }else{
                    isOPPRA = "GATEWAY";
                }
                init();
        }

	public IniOPPRAInfo (String mode, String cacode, String configPath) throws Exception{
                this.SERVICEPROVIDER           = mode;
                this.CACODE     = cacode;
		if(this.CACODE == null){	
			this.CACODE = "01";
		}
                this.configPath =configPath;
                this.ResponseBundleMode="false";
                if("01".equals(SERVICEPROVIDER)){
                    isOPPRA = "OPPRA";
                }else{
                    isOPPRA = "GATEWAY";
                }
                init();
	}

	public void init() throws Exception{
		// Keeps the loaded instance in a static field shared by all instances.
		loader  = PropertiesLoad.getInstance(configPath);
	}

	public void execute() {
	}

	/**
	 * config파일에서 읽어온 OPPRA서버 IP 값을 리턴한다.
	 *
	 * @return String : OPPRA서버 IP 값
	 */
	public String getServer() {
		return PropertiesLoad.getProperty(new StringBuffer("SERVER.").append(isOPPRA).toString());
	}

	/**
	 * config파일에서 읽어온 OPPRA서버 PORT 값을 리턴한다.
	 *
	 * @return String : OPPRA서버 PORT 값
	 */
	public String getPort() {
		// No default value; IniOPPRA treats a null result as a missing port. Example key: kind
		// OPPRA with CACODE 01 reads PORT.OPPRA.01.
		return PropertiesLoad.getProperty(new StringBuffer("PORT.").append(isOPPRA).append(".").append(CACODE).toString());
	}

        public String getVersion(){
        	return PropertiesLoad.getProperty(new StringBuffer("VERSION.").append(isOPPRA).toString(), "5");
	}

	/**
	 * An absent key gives 30000 ms; a non-numeric value throws NumberFormatException.
	 */
	public int getSocketTimeOut(){
			String time = PropertiesLoad.getProperty("SocketTimeOut", "30000");
			return Integer.parseInt(time);
	}

        public String getResponseMsgLanguage(){
        	return PropertiesLoad.getProperty("ResponseMsgLanguage", "KO");
	}
        public String getResponseMsgLanguageEncoding(){
        	return PropertiesLoad.getProperty("ResponseMsgLanguageEncoding", "euc-kr");
	}
        public String getResponseBundleMode(){
        	return PropertiesLoad.getProperty("ResponseBundleMode", "false");
	}
        public String getCharacterEncoding(){
                return PropertiesLoad.getProperty("CharacterEncoding", "euc-kr");
	}
}
