/*
 * Wraps one named inibase logger and puts a bracketed client/server/keyword tag in front of each
 * message before passing it to the matching level call. A static block runs once at class load and
 * sets up the fixed "SM.Adaptor" logger with a console appender at INFO. Each instance logs under
 * its own name plus ".log". configure(level, path) sets that suffixed logger to a daily rolling
 * file appender. Level strings go through convertLevel and integer codes through the switch in
 * log; unknown values fall back to a default with a warning. Each level method catches exceptions
 * from the logger and prints only their message to standard output.
 */
package com.lordara.core.e2e;

import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.util.Properties;
import java.util.StringTokenizer;

public class SMLogger {

	/**
	 * Logger name chosen at construction; configure(level, path) also uses it as the base name of
	 * the log file.
	 */
	private String log_name = "";
	  /*
	   * Static Variable
	 */

	private static String SM_ROOT_Logger		  ="SM.Adaptor";
	/**
	 * Written as the additivity property for every logger configured in this class.
	 */
	private static String SM_Additivity		  = "false";
	private static String SM_APPENDER_FileAppender	  = "com.lordara.inibase.logger.DailyRollingFileAppender";
	private static String SM_APPENDER_ConsolAppender  = "com.lordara.inibase.logger.ConsoleAppender";
	private static String SM_APPENDER_PatternLayout	  = "com.lordara.inibase.logger.PatternLayout";
	/**
	 * Renders the level left-justified in six characters, then a timestamp to the second, both in
	 * brackets, then the tagged message and a newline.
	 */
	private static String SM_APPENDER_Layout_ConversionPattern = "[%-6p %d{yyyy-MM-dd HH:mm:ss}]%m%n";
	private static String SM_APPENDER_DatePattern	  = "'.'yyyy-MM-dd";
	private static String SM_APPENDER_Append	  		  = "true";
	private static Level  SM_LOG_Level	      		  = Level.INFO;
	/**
	 * Set by configure(level, path) to path + "/" + name; ".log" is added only when the value is
	 * written into the appender's File property.
	 */
	private String log_appender_File = "";
	private Logger ADlog = null;
	/**
	 * Null until configure(level, path) or setLevel stores a level; setLevel compares against it
	 * to decide whether anything changes.
	 */
	private Level log_level = null;
	  /*
	   * static block
	 */

	static {
	    try {
	      Properties config = new Properties();
	      // The value gives the level, then the appender name, for example "INFO, SM.Adaptor". The
	      // appender is named after the logger itself.
	      config.setProperty("inilog4j.logger."+SM_ROOT_Logger
	          ,SM_LOG_Level + ", " + SM_ROOT_Logger);
	      config.setProperty("inilog4j.additivity."+SM_ROOT_Logger
	          ,SM_Additivity);
	      config.setProperty("inilog4j.appender."+SM_ROOT_Logger
	          ,SM_APPENDER_ConsolAppender);
	      config.setProperty("inilog4j.appender."+SM_ROOT_Logger+".layout"
	          ,SM_APPENDER_PatternLayout);
	      config.setProperty("inilog4j.appender."+SM_ROOT_Logger+".layout.ConversionPattern"
	          ,SM_APPENDER_Layout_ConversionPattern);
	      PropertyConfigurator.configure(config);
	    }catch(Exception e){
	    }
	}

	  /*
	   * Constructor
	 */

	  public SMLogger () {
	    log_name = SM_ROOT_Logger;
	    // The ".log" suffix makes the instance logger name differ from the key the static block
	    // configures. configure(level, path) builds the same suffixed name so that its properties
	    // target this logger.
	    ADlog = Logger.getLogger(log_name+".log");
	  }

	  public SMLogger (String enterName) {
	    log_name = enterName;
	    ADlog = Logger.getLogger(log_name+".log");
	  }

	  	/**
	   * 사용자 설정 파일로 환경 리셋
     */
	  public void configure (String filename) {
		    // Loads settings from the named file through PropertyConfigurator; the name, level and
		    // file fields of this instance stay unchanged.
		    PropertyConfigurator.configure(filename);
	  }

	  	  	/**
	   * 레벨과 파일 경로를 직접 지정하여 재설정
     */
	  public void configure (String level, String filePath ) {
 	    // An unrecognised level becomes INFO with a warning. For example, path "logs" and name
 	    // "SM.Adaptor" give the file base "logs/SM.Adaptor".
 	    log_level = convertLevel(level);
 	    log_appender_File = filePath+"/"+log_name;

		 try {
			 Properties config = new Properties();
			 String temp = "level("+log_level+"), file("+log_appender_File+")" ;
			 // Logged before the new properties are applied, so this line goes out through the
			 // logger's earlier setup.
			 SMLogger.this.info(log_name,SM_ROOT_Logger,"configure",temp);
			 String loggerName = log_name+".log";
			 config.setProperty("inilog4j.logger."+loggerName,log_level + "," + loggerName);
			 config.setProperty("inilog4j.additivity."+loggerName,SM_Additivity);
			 config.setProperty("inilog4j.appender."+loggerName,SM_APPENDER_FileAppender);
			 config.setProperty("inilog4j.appender."+loggerName+".layout",SM_APPENDER_PatternLayout);
			 config.setProperty("inilog4j.appender."+loggerName+".layout.ConversionPattern",SM_APPENDER_Layout_ConversionPattern);
			 config.setProperty("inilog4j.appender."+loggerName+".Append",SM_APPENDER_Append);
			 // Completes the file name, for example "logs/SM.Adaptor.log".
			 config.setProperty("inilog4j.appender."+loggerName+".File",log_appender_File+".log");
			 PropertyConfigurator.configure(config);
		 }catch(Exception e) {
			 SMLogger.this.error(log_name,SM_ROOT_Logger,"configure()",e.getMessage(),e);
		 }
	}

	/**
	 * Returns the first token of log_t, split on colon and space characters; "ABC: done" gives
	 * "ABC". An empty input has no token, so nextToken throws, the error is logged and the input
	 * is returned unchanged.
	 */
	public String getKey (String log_t) {
		String target = log_t;
		try {
			StringTokenizer st = new StringTokenizer(log_t, ": ");
			target = st.nextToken();
		}catch (Exception e) {
			SMLogger.this.error(log_name,SM_ROOT_Logger,"getKey()",e.getMessage(),e);
		}

		return target;
	}

	/**
	 * Builds the prefix for each tagged message. ("c1","s1","k1") gives "[c1][s1][k1] " with a
	 * trailing space; null parts print as "null".
	 */
	public String convertTAG(String cl, String se , String ke )
	{
	       return new String("["+cl+"]["+se+"]["+ke+"] ");
	}

	public String defaultTAG()
	{
	    // Placeholder tag used by the overloads that take only a message.
	    return convertTAG("client_id","server_id","keyword");
	}

	/**
	 * Accepts a level name or its digit from 0 to 6, matched case-sensitively. Anything else, such
	 * as "info" or "7", logs a warning and yields INFO.
	 */
	public Level convertLevel (String level) {
		//OFF	  0
		//FATAL	  1   장애
		//ERROR	  2   에러
		//WARN	  3   경고
		//NOTICE  4   검토
		//INFO	  5   일상
		//DEBUG	  6   개발

		      if (level.equals("OFF")	 || level.equals("0")){
				return	Level.OFF;
			}else  if (level.equals("FATAL")   || level.equals("1")){
				return	Level.FATAL;
			}else  if (level.equals("ERROR")   || level.equals("2")){
				return	Level.ERROR;
			}else  if (level.equals("WARN")	   || level.equals("3")){
				return	Level.WARN;
			}else  if (level.equals("NOTICE")  || level.equals("4")){
				return	Level.NOTICE;
			}else  if (level.equals("INFO")	   || level.equals("5")) {
			    return	Level.INFO;
			}else  if (level.equals("DEBUG")   || level.equals("6")) {
			    return	Level.DEBUG;
			}else {
				String temp = "로그레벨 설정이 잘못되었습니다. "+level+"을 "+Level.INFO+"로 변경합니다.";
				// The warning is tagged with this logger's name and the root name, not with any
				// caller's tag.
				warn(this.log_name,SM_ROOT_Logger,"convertLevel()",temp);
			    return	Level.INFO;
			}
		}

	/**
	 * Compares by reference with the stored level. On a fresh instance log_level is null, so the
	 * first call always applies. The change is announced at INFO before ADlog receives the new
	 * level.
	 */
	public void setLevel (String level) {
 	    Level newLevel = convertLevel(level);
 	    try {
			 if (log_level!=newLevel) {
				String temp = "로그레벨을 "+log_level+"에서"+newLevel+"로 변경합니다.";
				info(log_name,SM_ROOT_Logger,"setLevel()",temp);
			    log_level = newLevel;
			    ADlog.setLevel(log_level);
			 }
		 }catch(Exception e) {
			 System.out.println (e.getMessage());
		 }
	}

	  /**
	   * The one-message overloads put the placeholder tag first; the four- and five-argument
	   * overloads take the tag parts from the caller. Each level below repeats this four-overload
	   * pattern.
	   */
	  public void fatal(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.fatal( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void fatal(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.fatal( msg, t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  /**
	   * The caller-supplied tag lets entries be filtered by client, server and keyword.
	   */
	  public void fatal(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.fatal( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void fatal(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.fatal( msg, t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void error(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.error( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  /**
	   * Passes the throwable to the logger alongside the tagged message, so its details are handed
	   * over as well as the text.
	   */
	  public void error(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.error( msg, t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void error(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.error( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void error(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.error( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void warn(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.warn( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void warn(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.warn( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void warn(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.warn( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void warn(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.warn( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  /**
	   * NOTICE lies between WARN and INFO in the numbering used by convertLevel and log.
	   */
	  public void notice(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.notice( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void notice(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.notice( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void notice(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.notice( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void notice(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.notice( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void info(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	        	ADlog.info( msg );
			 }catch (Exception e){
			    System.out.println (e.getMessage());
			 }
		}

	  public void info(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.info( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void info(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.info( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void info(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.info( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  /**
	   * DEBUG is the highest code, 6; the default branch of log also ends here.
	   */
	  public void debug(String msg) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.debug( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }
	  public void debug(String msg, Throwable t) {
	        msg = defaultTAG()+msg;
	        try {
	            ADlog.debug( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	    }

	  public void debug(String cl,String se, String ke, String msg) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.debug( msg );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  public void debug(String cl,String se, String ke, String msg, Throwable t) {
	        msg = convertTAG(cl,se,ke)+msg;
	        try {
	            ADlog.debug( msg , t );
	        }catch (Exception e){
	        	System.out.println (e.getMessage());
	        }
	  }

	  /**
	   * Sends an integer code to the matching tagged method. Code 0 writes nothing. Any other
	   * number, such as 9 or -1, logs a warning and then records the message at DEBUG.
	   */
	  public void log (int level, String cl,String se, String ke, String msg) {
	    //OFF   /0   로깅하지 않음
	    //FATAL /1   장애
	    //ERROR /2   에러
	    //WARN  /3   경고
	    //NOTICE/4   검토
	    //INFO  /5   일상
	    //DEBUG /6   개발

	    switch (level) {
	      case 0:
	      // Code 0 writes nothing at all, not even a warning.
	      break;
	      case 1:
	      fatal ( cl, se, ke, msg );
	      break;
	      case 2:
	      error ( cl, se, ke, msg );
	      break;
	      case 3:
	      warn  ( cl, se, ke, msg );
	      break;
	      case 4:
	      notice( cl, se, ke, msg );
	      break;
	      case 5:
	      info  ( cl, se, ke, msg );
	      break;
	      case 6:
	      debug ( cl, se, ke, msg );
	      break;
		  default:
			String temp = "로그레벨("+level+")이 잘못되었습니다. "+Level.DEBUG+"로 로깅합니다.";
			// The warning goes out before the message itself and is tagged with this logger's
			// name, not with the caller's tag parts.
			warn(this.log_name,SM_ROOT_Logger,"log()",temp);
			debug ( cl, se, ke, msg );
	     }
	  }
	}
