package com.lordara.oppra.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;

/**
 * Appends each message to logFile, opening and closing the file on every call. Logging is on by
 * default until dontLog is called.
 */
public class IniOPPRALogger {
	private static GregorianCalendar calendar = new GregorianCalendar();
	private static String logFile = "/tmp/IniOPPRA.log";
	private static boolean state = true;

	/**
	* 로그를 사용하기 위해 로그파일을 경로를 설정한다.
	* @param file 로그파일 명
	*/
	public static void setLogfile(String file) { 
		logFile = new String(file);	
	}
	
	/**
	 * 로그를 사용할 수 있게 설정한다.
	 */
	public static void doLog()
	{
		state = true;
	}
	
	/**
	 * 로그를 사용할 수 없게 설정한다.
	 */
	public static void dontLog()
	{
		state = false;
	}

	/**
	* 로그 파일에 메시지를 적는다.
	* @param msg 메시지 입력
	*/
	public static void log(String msg) {

		// When logging is off, nothing is written, not even the stdout fallback.
		if(!state) return;

		FileOutputStream fout = null;
		PrintWriter out = null;

		try{
			// Append mode keeps earlier log lines across calls.
			fout = new FileOutputStream(logFile, true);
			out = new PrintWriter(fout);

			out.println(msg);
		}catch(IOException e){
			//logFile에 log를 남길수 없으면 stdout으로 log
			System.out.println("IniOPPRALogger:IOException:now Log File Path = ["+ logFile +"]");
		}catch(Exception e){
			System.out.println("IniOPPRALogger:Exception"+e.getMessage()+"]");
		}finally{
			try{
				out.close();
				fout.close();
			}catch(IOException e){
				//logFile에 log를 남길수 없으면 stdout으로 log
				System.out.println("IniOPPRALogger:IOException:now Log File Path = [" + logFile + "]");
			}catch(Exception ex){
				System.out.println("IniOPPRALogger[log] : IOException=[" + ex.getMessage() + "]");
			}
		}
	}
}
