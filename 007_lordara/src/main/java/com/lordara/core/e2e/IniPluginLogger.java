package com.lordara.core.e2e;

/**
 * 확장 E2E 전용 로거 클래스
 */
public class IniPluginLogger {
	/**
	 * Shared by all instances; every call to init reconfigures this one logger.
	 */
	public static SMLogger log = new SMLogger("IniPluginExtE2E");
	private static boolean flagFatal = false;
	private static boolean flagError = false;
	private static boolean flagWarn = false;
	private static boolean flagNotice = false;
	private static boolean flagInfo = false;
	private static boolean flagDebug = false;
	

	
	/**
	 * Fatal log 가 설정되었는지 여부 반환. true 이면 fatal log 사용 설정되어 있음.
	 */
	public static boolean isFatal() {
		return flagFatal;
	}
	
	/**
	 * 에러 로그가 설정 되었는지 여부 반환 true 이면 에러 로그 사용 설정되어 있음.
	 */
	public static boolean isError() {
		return flagError;
	}
	
	/**
	 * Warn log 가 설정되었는 여부 반환. true 이면 warn log 사용 설정되어 있음.
	 */
	public static boolean isWarn() {
		return flagWarn;
	}
	
	/**
	 * notice log 가 설정되었는 여부 반환. true 이면 notice log 사용 설정되어 있음.
	 */
	public static boolean isNotice() {
		return flagNotice;
	}
	
	/**
	 * info log가 설정되었는지 여부 반환. true 이면 info log가 설정되었음.
	 */
	public static boolean isInfo() {
		return flagInfo;
	}
	
	/**
	 * Debug log가 설정되었는지 여부 반환. true 이면 debug log 설정되었음.
	 */
	public static boolean isDebug() {
		return flagDebug;
	}


	/**
	 * 생성자 
	 * @param level SMLogger 함수 초대 참조. 
	 * @param path 로그 출략할 경로 지정. 
	 */
	public IniPluginLogger (String level, String path)
	{
		// The constructor only reconfigures the static state, so all instances share the same
		// flags.
		init(level, path);
	}
	/**
	 * 초기화. 
	 * @param level SMLogger 함수 초대 참조. 
	 * @param path 로그 출략할 경로 지정
	 */
	public static void init(String level, String path)
	{
		//logLevel은 Num 값으로 들어온다., 0~6. 
		log.configure(level, path);
		// Reset first so a lower or unparsable level on re-init does not keep earlier flags.
		flagFatal = false;
		flagError = false;
		flagWarn = false;
		flagNotice = false;
		flagInfo = false;
		flagDebug = false;
		
		// Each level enables itself and every lower one, e.g. 4 sets notice, warn, error and
		// fatal. A non-numeric level leaves every flag false because the exception is swallowed.
		try {
			int lev = Integer.parseInt(level);
			if(lev >= 6) flagDebug = true;
			if(lev >= 5) flagInfo = true;
			if(lev >= 4) flagNotice = true;
			if(lev >= 3) flagWarn = true;
			if(lev >= 2) flagError = true;
			if(lev >= 1) flagFatal = true;
			
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * These forward directly and do not consult the flags; callers check isDebug and the like
	 * first.
	 */
	public static void fatal(String a, String b, String c, String d)
	{
		log.fatal(a,b,c,d);
	}
	
	public static void error(String a, String b, String c, String d)
	{
		log.error(a,b,c,d);
	}
	
	public static void warn(String a, String b, String c, String d)
	{
		log.warn(a,b,c,d);
	}
	
	public static void notice(String a, String b, String c, String d)
	{
		log.notice(a,b,c,d);
	}
	
	public static void info(String a, String b, String c, String d)
	{
		log.info(a,b,c,d);
	}
	
	public static void debug(String a, String b, String c, String d)
	{
		log.debug(a,b,c,d);
	}
	
	
}
