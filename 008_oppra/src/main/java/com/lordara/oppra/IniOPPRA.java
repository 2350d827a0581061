/*
 * Connects over TCP to a host and port, sends one request string and reads back a framed response
 * made of several blocks. Host, port, version, timeout and encoding come either from constructor
 * arguments or from IniOPPRAInfo, which the map-based constructor builds from a map and a config
 * path. The response starts with a 24-character header, where characters 16–20 give the block
 * count and 20–24 give the first block's byte length; each later block is preceded by its own
 * 4-digit length. Calls must run in order: construct, initialize(), one or more requestRAW calls,
 * the header getters, then close(). The version, bundle and language fields are static, so every
 * instance shares them.
 */
package com.lordara.oppra;

import com.lordara.inibase.logger.Logger;
import com.lordara.oppra.util.OppraSendDataParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *	인터넷본인확인(OPPRA) JAVA API Library<br>
 */

public class IniOPPRA{

        /**
         *  Socket Read 시 Timeout값을 설정
         */
        public int SocketTimeOut = 30000;

	/**
	 * Each of these stays null until initialize() runs, and both requestRAW overloads and close()
	 * use them directly.
	 */
	private Socket			sock;
	private String			host;
	private int				port;
	private BufferedInputStream in;
	private PrintWriter		out;

	/**
	 * Both hold the result of the last requestRAW call and are reset when a call starts. retHeader
	 * keeps the 24-character header; respMsg keeps the data blocks, with each later block's
	 * 4-digit length prefix left in place.
	 */
	private String 			retHeader = "";
	private String 			respMsg = "";

	
	private String configPath = null;
        private Map map = null;

        /**
         * These are static, so a constructor or setter called on any instance changes the value
         * for all instances.
         */
        public static String ResponseMsgLanguage = "KO";
        public static ResourceBundle bundle = null;
        public static String ResponseMsgLanguageEncoding = "euc-kr";
        public static String bundleMode="false";
        /**
         * Sets the byte width of the request length, the charset used to decode response bytes and
         * the writer charset used by initialize(); null means the platform default.
         */
        public String CharacterEncoding = "euc-kr";
        public static String version = "5";
	Logger logger = Logger.getLogger(this.getClass().getName());

	public IniOPPRA(String Host, int Port){
                this(Host, Port, "5");
	}

        /**
         * Writes the static version for every instance. With language "KO" no bundle is loaded;
         * any other language loads the bundle named Message_ plus that language, and
         * ResourceBundle.getBundle throws MissingResourceException if no such bundle exists.
         */
        public IniOPPRA(String Host, int Port, String ver){
                this.host = new String(Host);
                this.port = Port;
                IniOPPRA.version = ver;
                if(IniOPPRA.ResponseMsgLanguage.equalsIgnoreCase("KO")){
                       IniOPPRA.bundleMode="false";
                }else{
                       IniOPPRA.bundle = ResourceBundle.getBundle("com.lordara.oppra.util.Message_"+IniOPPRA.ResponseMsgLanguage, Locale.getDefault());
                       IniOPPRA.bundleMode="true";
                }
        }

        /**
         * execute() must run before the getters are read. A missing port is only logged, and a
         * failed parse is logged and leaves port at its int default of 0, so the constructor still
         * returns normally.
         */
        public IniOPPRA(Map map,String configPath) throws Exception{
                this.configPath = configPath;
		this.map = map;
                IniOPPRAInfo iniOPPRAInfo = new IniOPPRAInfo(map, configPath);
		iniOPPRAInfo.execute();

                host = iniOPPRAInfo.getServer();
		
		if(iniOPPRAInfo.getPort() == null){
			logger.error("CACODE를 확인해주세요. 설정파일에 CA해당하는 PORT가 지정되어 있지 않습니다.");
		}
		
                try{
                port = Integer.parseInt(iniOPPRAInfo.getPort());
                }catch(Exception e){
			e.printStackTrace();
                        logger.error("Port변환 중 오류가 발생 하였습니다. : "+iniOPPRAInfo.getPort(), e);
                }


                IniOPPRA.version = iniOPPRAInfo.getVersion();
		SocketTimeOut = iniOPPRAInfo.getSocketTimeOut();
                setCharEncoding(iniOPPRAInfo.getCharacterEncoding());
                IniOPPRA.bundleMode = iniOPPRAInfo.getResponseBundleMode();
                // The bundle and language settings are replaced only when the mode is "true" in
                // any case; otherwise the static values from earlier calls stay in effect.
                if(IniOPPRA.bundleMode.equalsIgnoreCase("true")){
                        IniOPPRA.ResponseMsgLanguage = iniOPPRAInfo.getResponseMsgLanguage();
                        IniOPPRA.ResponseMsgLanguageEncoding = iniOPPRAInfo.getResponseMsgLanguageEncoding();
                        IniOPPRA.bundle = ResourceBundle.getBundle("com.lordara.oppra.util.Message_"+IniOPPRA.ResponseMsgLanguage, Locale.getDefault());
                }


		
                logger.debug("OPPRA_IP : ["+host+"],OPPRA_PORT : ["+port+"]");
                logger.debug("Version : ["+version+"],SocketTimeOut : ["+SocketTimeOut+"]");
        }


	/**
	 * Builds a header only when version is below 5 or OppraSendDataParser.use is false; otherwise
	 * headwr stays empty and only rfmt is sent. The header is the PDU digits, a 14-character
	 * yyyyMMddHHmmss timestamp, "0001", then the request byte length padded to at least 4 digits.
	 * The reply is read the same way as in requestRAW(String).
	 */
	public String requestRAW(int PDU, String rfmt) throws  IniOPPRAReadException, IniOPPRAIllegalFormatException{
		logger.debug("[requestRAW]code : "+PDU+", request format : "+rfmt);
		StringWriter headwr = new StringWriter();
		PrintWriter header = new PrintWriter(headwr);
		int reqLen = 0;
		
		// A version that is not numeric makes Integer.parseInt throw NumberFormatException, which
		// is unchecked and not declared.
		if( Integer.parseInt(version) < 5 || OppraSendDataParser.use == false){
			String strTime = null;
	        
			header.print(PDU);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
	        long time = System.currentTimeMillis();
	        strTime = fmt.format(new Date(time));
			header.print(strTime);
			header.print("0001");
	        
	        reqLen = 0;
	        try {
	           // The length counts bytes in CharacterEncoding, which is the same charset the
	           // no-argument initialize() gives the writer.
	           reqLen = CharacterEncoding != null ? rfmt.getBytes(CharacterEncoding).length : rfmt.getBytes().length;
	        } catch (UnsupportedEncodingException e) {
	           throw new IniOPPRAIllegalFormatException(e.toString());
	        }
	        
	        // The zeros pad to 4 digits: 7 bytes gives "0007" and 250 bytes gives "0250". A length
	        // of 10000 or more is written with all its digits and no padding.
	        if(reqLen<10) {
	           header.print(0);
		   header.print(0);
	   	   header.print(0);
	        }else if(reqLen<100) {
	   	   header.print(0);
	   	   header.print(0);
	        }else if(reqLen<1000) {
	   	   header.print(0);
	        }
	        
			header.print((new Integer(reqLen)).toString());
			logger.debug("## header :[" + new String(headwr.getBuffer()) + "]");
			logger.debug("## header length :[" + (new String(headwr.getBuffer())).length() + "]");
		}
		
		// The header is always 24 characters, and limit counts how many are still needed. Each
		// chunk read is decoded and its first len characters are appended to retHeader.
		byte[] rawrethdr = new byte[24];
		String retTemp = null;
		String respTemp = null;
		String rawRespStr = null;
		
		int i, len, num, limit;
		num = 0;
		limit = 24;
		i = len = 0;
		retHeader = "";
		respMsg = "";
		
		try {
			out.print(new String(headwr.getBuffer()));
			out.print(rfmt);
			out.flush();
			
			while(limit > 0){				
				if((len = in.read(rawrethdr, i, limit)) >= 0){
				
					String rawrethdrStr = null;
					if(CharacterEncoding != null){
						rawrethdrStr = new String(rawrethdr, CharacterEncoding);
					}else{
						rawrethdrStr = new String(rawrethdr);
					}
					
					retTemp = rawrethdrStr.substring(0, len);
					retHeader = retHeader + retTemp;
					
				}else{
					// End of stream before 24 bytes arrive is reported as a format error rather
					// than an I/O error.
					throw new IniOPPRAIllegalFormatException("Invalid Message Received");
				}
				limit = limit - len;
				len = 0;
				i = 0;
			}
	
			// If the header ends in "00020150", then num is 2 and the first block is 150 bytes.
			// Non-digit text at these positions throws NumberFormatException.
			limit = Integer.parseInt((retHeader.substring(20,24)));
			num = Integer.parseInt((retHeader.substring(16,20)));
			i = 0;
			len = 0;
			byte[] resp = new byte[limit];
			
			// the first data block is read in full before it is taken
			while(limit > 0){

				// A short read moves the offset i forward and shrinks limit. Only the read that
				// completes the buffer decodes the whole block and appends it. Setting limit to -1
				// ends the loop, and num drops by one for this block.
				len = in.read(resp, i, limit);
				if(len < 0){
					throw new IniOPPRAIllegalFormatException("Invalid Message Received");
				}
				if(limit - len > 0){
					i = i + len;
					limit = limit - len;
					continue;
				}
				
				if(CharacterEncoding != null){
					rawRespStr = new String(resp, CharacterEncoding);
				}else{
					rawRespStr = new String(resp);
				}
				
				respTemp = rawRespStr.substring(0,rawRespStr.length());
				respMsg = respMsg + respTemp;
				limit = limit - len;
				limit = -1;
				num = num - 1;
			}
			
			// Each remaining block is read as a 4-character length, which is appended to respMsg,
			// followed by that many bytes. With num 2, this loop runs once after the first block.
			while(num > 0){
				i = 0;
				len = 0;
				limit = 4;
				byte[] resp1 = null;
				byte[] retByte = null;
				resp1 = new byte[limit];
				String retHeader1 = "";
				int retLength = 0;
				
				while(limit > 0){
					len = in.read(resp1, i, limit);
					if(len < 0){
						throw new IniOPPRAIllegalFormatException("Invalid Message Received");
					}
					
					String rawrethdrStr1 = new String(resp1);
					
					if(CharacterEncoding != null){
						rawrethdrStr1 = new String(resp1, CharacterEncoding);
					}else{
						rawrethdrStr1 = new String(resp1);
					}
					
					retTemp = rawrethdrStr1.substring(0, len);
					retHeader1 = retHeader1 + retTemp;
					limit = limit - len;
				}
				
				respMsg = respMsg + retHeader1;
				// A block length of 0 skips the inner read loop, so only its prefix is added to
				// respMsg.
				retLength = Integer.parseInt(retHeader1);
				retByte = new byte[retLength];
				i = 0;
				len = 0;

				String respStr = "";
				respTemp = "";
				
				while(retLength > 0){
					len = in.read(retByte, i, retLength);
					if(len < 0){
						throw new IniOPPRAIllegalFormatException("Invalid Message Received");
					}
					if(retLength - len > 0){
						i = i + len;
						retLength = retLength - len;
						continue;
					}
					
					if(CharacterEncoding != null){
						respStr = new String(retByte, CharacterEncoding);
					}else{
						respStr = new String(retByte);
					}
					
					respTemp = respStr.substring(0, respStr.length());
					
					respMsg = respMsg + respTemp;
					retLength = retLength - len;
				}
				
				num = num - 1;
			}
		} catch (IOException e) {
			logger.error("[IOException] : " + e.toString());
			
			throw new IniOPPRAReadException(e.toString());
		}
		
		logger.debug("[requestRAW]Response Message : " + respMsg);
	
		return respMsg;
	}

	/**
	 * Sends rfmt as-is with no generated header, then reads the response the same way as
	 * requestRAW(int, String). The response is logged at info level.
	 */
	public String requestRAW(String rfmt) throws  IniOPPRAReadException,IniOPPRAIllegalFormatException{
			logger.debug("[requestRAW]request format : "+rfmt);
			
			byte[] rawrethdr = new byte[24];
			String retTemp = null;
			String respTemp = null;
			String rawRespStr = null;
			
			int i, len, num, limit;
			i = 0;
			len = 0;
			num = 0;
			limit = 24;
			retHeader = "";
			respMsg = "";

			try {
				
				out.print(rfmt);
				out.flush();

				while(limit > 0){				
					if((len = in.read(rawrethdr, i, limit)) >= 0){
					
						String rawrethdrStr = null;
						
						if(CharacterEncoding != null){
							rawrethdrStr = new String(rawrethdr, CharacterEncoding);
						}else{
							rawrethdrStr = new String(rawrethdr);
						}
						retTemp = rawrethdrStr.substring(0, len);
						retHeader = retHeader + retTemp;
					
					}else{
						throw new IniOPPRAIllegalFormatException("Invalid Message Received");
					}
					limit = limit - len;
					len = 0;
					i = 0;
				}
		
				limit = Integer.parseInt((retHeader.substring(20,24)));
				num = Integer.parseInt((retHeader.substring(16,20)));
				i = 0;
				len = 0;
				byte[] resp = new byte[limit];
				
				// the first data block is read in full before it is taken
				while(limit > 0){
					len = in.read(resp, i, limit);
					if(len < 0){
						throw new IniOPPRAIllegalFormatException("Invalid Message Received");
					}
					if(limit - len > 0){
						i = i + len;
						limit = limit - len;
						continue;
					}
					
					if(CharacterEncoding != null){
						rawRespStr = new String(resp, CharacterEncoding);
					}else{
						rawRespStr = new String(resp);
					}

					respTemp = rawRespStr.substring(0,rawRespStr.length());
					respMsg = respMsg + respTemp;
					limit = limit - len;
					
					limit = -1;
					num = num - 1;
				}
				
				while(num > 0){
                                        i = 0;
                                        len = 0;
					limit = 4;
					byte[] resp1 = null;
					byte[] retByte = null;
					resp1 = new byte[limit];
					String retHeader1 = "";
					int rl = 0;

					while(limit > 0){
						len = in.read(resp1, i, limit);
						if(len < 0){
							throw new IniOPPRAIllegalFormatException("Invalid Message Received");
						}

						String rawrethdrStr1 = null;

						if(CharacterEncoding != null){
							rawrethdrStr1 = new String(resp1, CharacterEncoding);
						}else{
							rawrethdrStr1 = new String(resp1);
						}
					
						retTemp = rawrethdrStr1.substring(0, len);
						retHeader1 = retHeader1 + retTemp;
						limit = limit - len;
					}
					
					respMsg = respMsg + retHeader1;
					rl = Integer.parseInt(retHeader1);
					retByte = new byte[rl];
					i = 0;
					len = 0;

					String respStr = "";
                                        respTemp = "";
					
					while(rl > 0){
						len = in.read(retByte, i, rl);
						if(len < 0){
							throw new IniOPPRAIllegalFormatException("Invalid Message Received");
						}
						if(rl - len > 0){
							i = i + len;
							rl = rl - len;
							continue;
						}

						if(CharacterEncoding != null){
							respStr = new String(retByte, CharacterEncoding);
						}else{
							respStr = new String(retByte);
						}
					
						respTemp = respStr.substring(0, respStr.length());
					
						respMsg = respMsg + respTemp;
						rl = rl - len;
					}
					
					num = num - 1;
				}
			} catch (IOException e) {
				logger.error("[IOException] : " + e.toString());
                    
				throw new IniOPPRAReadException(e.toString());
        	}
            
			logger.info("[requestRAW]Response Message : " + respMsg);
			return respMsg;
	}


	/**
	 * A null host falls back to the loopback address. Connect failures are wrapped as
	 * IniOPPRAConnectException and stream setup failures as IniOPPRASystemException. The read
	 * timeout is copied from SocketTimeOut here, so a later setSocketTimeout call does not change
	 * an open socket.
	 */
	public void initialize() throws IniOPPRAConnectException,IniOPPRASystemException{


		if (host == null) {
			host = "127.0.0.1";
		}

		try {
			sock= new Socket(host, port);
		} catch (IOException e) {
			throw new IniOPPRAConnectException(e.toString());
		}
	
		try {
			sock.setSoTimeout(SocketTimeOut);
			in = new BufferedInputStream(sock.getInputStream());

			if(CharacterEncoding != null){
				out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), CharacterEncoding));
			}else{
				out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream()));
			}
		} catch (IOException e) {
			throw new IniOPPRASystemException(e.toString());
		}
		
			
	}

	/**
	 * The writer uses the given encoding, but requestRAW still counts request bytes and decodes
	 * replies with CharacterEncoding. The two charsets should match.
	 */
	public void initialize(String encoding) throws IniOPPRAConnectException,IniOPPRASystemException{
	
	
	        if (host == null) {
		   host = "127.0.0.1";
	        }
	
	        try {
		   sock= new Socket(host, port);
	        } catch (IOException e) {
		   throw new IniOPPRAConnectException(e.toString());
	        }
	
	        try {
	           sock.setSoTimeout(SocketTimeOut);
	           in = new BufferedInputStream(sock.getInputStream());
	           out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), encoding));
	        } catch (IOException e) {
	           throw new IniOPPRASystemException(e.toString());
	        }
		
	}


	/**
	 * Closes the writer first, then the input stream, then the socket.
	 */
	public void close() throws IniOPPRASystemException  {
	
		try{
			out.close();
			in.close();
			sock.close();
		}catch(IOException e){
			throw new IniOPPRASystemException(e.toString());
		}

	}

	/**
	 * Before any requestRAW call, retHeader is empty and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getResCommonPart(){
		return retHeader.substring(0,20);
	}
	
	/**
	 * Puts the first block's 4-digit length back in front of respMsg, so the data part reads as
	 * length, block, length, block.
	 */
	public String getResDataPart(){
		return retHeader.substring(20,24)+respMsg;
	}
	
	public String getRetHeader(){
		return retHeader;
	}

        public void setVersion(String ver){
                IniOPPRA.version = ver;
        }
        public String getVersion(){
                return this.version;
        }

        /**
         * Updates both the IniOPPRAInfo static and this instance. The new value takes effect at
         * the next initialize().
         */
        public void setSocketTimeout(int timeout){
                IniOPPRAInfo.SocketTimeout = Integer.toString(timeout);
                SocketTimeOut = timeout;
        }
     
        /**
         * The bundle is not reloaded here. The language only picks the bundle when a constructor
         * runs.
         */
        public void setResponseMsgLanguage(String language){
                IniOPPRAInfo.ResponseMsgLanguage = language;
                IniOPPRA.ResponseMsgLanguage = language;
        }

        public void setResponseMsgMode(String mode){
                IniOPPRA.bundleMode = mode;
        }

        public void setResponseMsgLanguageEncoding(String language){
                IniOPPRAInfo.ResponseMsgLanguageEncoding = language;
                IniOPPRA.ResponseMsgLanguageEncoding = language;
        }

        /**
         * Turns the bundle string back into bytes as ISO-8859-1 and decodes them with
         * ResponseMsgLanguageEncoding. An unsupported encoding prints the stack trace and returns
         * null. A null static bundle throws NullPointerException.
         */
        public static String getBundleString(String key){
                String msg =null;
                try{
                        msg = new String(IniOPPRA.bundle.getString(key).getBytes("8859_1"), IniOPPRA.ResponseMsgLanguageEncoding);
                }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                }
                return msg;
        }

        /**
         * Call this before initialize() so the writer is built with the same charset that
         * requestRAW uses to count and decode bytes.
         */
        public void setCharEncoding(String charac){
                IniOPPRAInfo.CharacterEncodiing = charac;
                this.CharacterEncoding = charac;
        }
}
