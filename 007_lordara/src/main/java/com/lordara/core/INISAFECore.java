package com.lordara.core;

import com.lordara.core.util.TimeServerClient;
import com.lordara.cryptox.SelfTest;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.net.SocketException;

/**
 * INISAFECore class
 * 
 */
public class INISAFECore {
	/**
	 * INISAFE Crypto 가 바뀌는 것에 대해서 대응할 것인지를 판단하는 값
	 * <br>true이면 LordaraProvider.changeMode()를 호출합니다.
	 * 
	 */
	public static boolean changeMode = true;
	
	/**
	 * LordaraProvider.changeMode()를 아직 적용하지 않았는지의 여부
	 */
	public static boolean cryptoMode = true;
	
	/**
	 * INISAFECore 제품의 버전
	 */
	private static String version = "2.1.32";
	
	/**
	 * INISAFECore 제품 이름
	 */
	private static final String PRODUCT_NAME = "INISAFECore for Java";
	
	/**
	 * CoreLog 사용여부
	 */
	public static boolean isCoreLog = false;
	
	/**
	 * 로깅을 수행하는 Logger객체.
	 */
	public static Logger CoreLogger = null;
	
	/**
	 * NTP 사용 여부
	 */
	public static boolean NTPUseable = false;
	
	/**
	 * NTP로 가져온 시간 값을 저장하기 위함
	 */
	public static long getTimeServer = 0;
	
	/**
	 * NTP와 SystemTime간에의 시간차이를 저장하기 위함
	 */
	public static long diffTime = 0;
	
	/**
	 * FATAL을 나타내는 수준
	 */
	public static final int FATAL = 0;
	/**
	 * ERROR를 나타내는 수준
	 */
	public static final int ERROR = 1;
	/**
	 * WARN을 나타내는 수준
	 */
	public static final int WARN  = 2;
	/**
	 * INFO를 나타내는 수준
	 */
	public static final int INFO  = 3;
	/**
	 * DEBUG를 나타내는 수준
	 */
	public static final int DEBUG = 4;
	
	/**
	 * INISAFECore 제품의 버전을 돌려줍니다.
	 * @return INISAFECore 제품의 버전
	 */
	public static String getVersion() {
		return version;
	}
	
	/**
	 * INISAFECore 제품의 이름을 돌려줍니다.
	 * @return INISAFECore의 이름
	 */
	public static String getProductName() {
		return PRODUCT_NAME;
	}
	
	/**
	 * INISAFE Crypto 가 바뀌는 것에 대해서 대응할 것인지를 판단하는 값을 설정합니다.
	 * @param changeMode true이면 LordaraProvider.changeMode()를 호출합니다.
	 */
	public static void setChangeMode(boolean changeMode) {
		// INIMAC's static block reads this flag once, when that class is first initialized, so a
		// change made after that point has no effect there.
		INISAFECore.changeMode = changeMode;
	}

	/**
	 * INISAFE Crypto for Java 버전을 얻습니다.
	 * @return INISAFE Crypto for Java 버전
	 */
	public static String getCryptoVersion() {
		return LordaraProvider.VERSION;
	}
	
	/**
	 * INISAFE PKI for Java 버전을 얻습니다.
	 * @return INISAFE PKI 버전
	 */
	public static String getPKIVersion() {
		return INISAFEPKI.getVersion();
	}
	
	/**
	 * LordaraProvider객체를 얻습니다.
	 * @return LordaraProvider 객체
	 */
	public static LordaraProvider getLordaraProvider() {
		// A new LordaraProvider object is built on every call; none is cached.
		return (new LordaraProvider());
	}
	
	/**
	 * LordaraProvider name을 얻습니다.
	 * @return LordaraProvider name
	 */
	public static String getProviderName() {
		return LordaraProvider.NAME;
	}
	
	/**
	 * CoreLogger를 설정하고 CoreLog 사용을 켭니다.<br>
	 * DEBUG 수준을 켜면 로깅의 양이 많아질 수 있으므로 사용시 주의바랍니다.
	 * @param log Logger객체
	 */
	public static void setCoreLogger(Logger log){
		// The flag goes on for any argument, null included. This class has no method to turn
		// CoreLog off again; only a direct write to isCoreLog does.
		isCoreLog  = true;
		CoreLogger = log;
	}
	
	/**
	 * Core에서만 Logging함수를 사용하도록 하는 Logging함수
	 * @param level 로그 수준 (FATAL, ERROR, WARN, INFO, DEBUG)
	 * @param msg 로그 메시지
	 */
	public static void CoreLogger(int level, String msg){
		// Levels other than FATAL..DEBUG (0..4) are dropped silently. If setCoreLogger was given
		// null, isCoreLog is still true, and any known level throws NullPointerException here.
		if(isCoreLog == true){
			if(level==FATAL){
				CoreLogger.fatal("[CoreLog] "+msg);
			} else if(level==ERROR) {
				CoreLogger.error("[CoreLog] "+msg);
			} else if(level==WARN) {
				CoreLogger.warn("[CoreLog] "+msg);
			} else if(level==INFO) {
				CoreLogger.info("[CoreLog] "+msg);
			} else if(level==DEBUG) {
				CoreLogger.debug("[CoreLog] "+msg);
			}
		}
		return;
	}
	
	/**
	 * 크립토 SelfTest의 상태를 조사합니다.
	 * @return 현재 크립토 서비스의 상태를 문자열로 돌려줍니다.
	 */
	public static String getCryptoStatus() {
		return SelfTest.getStateString();
	}
	
	
	/**
	 * Until INISAFECoreNTPInit has run, this is false and the two getters below return 0.
	 */
	public static boolean NTPEnable(){
		return NTPUseable;
	}
	
	public static long getNTPValue(){

		return getTimeServer;
	}
	
	public static long getNTPnSysTimeDiff(){
		return diffTime;
	}
	
	/**
	 * 타임서버에서 시간을 가져와 시스템 시간과의 차이를 저장합니다.
	 * @param TimeServerAddress 타임서버 주소
	 * @param TimeServerPort 타임서버 포트
	 */
	public static void INISAFECoreNTPInit(String TimeServerAddress, int TimeServerPort) {
		// The flag is set before the client is built, so the SocketException branch is the only
		// path that clears it. Any other exception propagates with the flag left true.
		INISAFECore.NTPUseable = true;
		long getServerTime=0;
		TimeServerClient tsc=null;
		try {
			tsc = new TimeServerClient(TimeServerAddress,TimeServerPort);
		} catch (SocketException e) {
			e.printStackTrace();
			INISAFECore.NTPUseable = false;
			return;
		}
		INISAFECore.getTimeServer = tsc.getTimefromTimeServer();
		long nowTime = System.currentTimeMillis();
		// Both values are taken as milliseconds. A positive result means the local clock is behind
		// the server. Example: server 1000500 and local 1000000 give diffTime 500, and local time
		// plus diffTime then gives server time.
		INISAFECore.diffTime = getTimeServer-nowTime;
	}
}
