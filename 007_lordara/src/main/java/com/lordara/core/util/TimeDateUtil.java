/*
 * Reads the current clock field by field through a fresh Calendar on every call, and formats
 * instants and durations as strings. The String getters zero-pad to two digits, while the _i
 * variants return the same field as an int. Values from separate calls are read at slightly
 * different instants. getTimeStr uses a fixed UTC+9 zone; the other methods use the JVM default
 * zone.
 */
package com.lordara.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class TimeDateUtil 
{	
	public TimeDateUtil()
	{
	}
	
	public String getTimeStr()
	{
		// Uses the default locale's date-time style; only the zone is overridden.
		DateFormat df = DateFormat.getDateTimeInstance();
		
		// The offset is 9 hours in milliseconds (32,400,000) with no daylight-saving rules, so the
		// output does not depend on the JVM default zone.
		SimpleTimeZone stz = new SimpleTimeZone( 9 * 60 * 60 * 1000, "KST");
		df.setTimeZone( stz );
		
		Date curTime = new Date();
		
		return df.format(curTime);
	}
	
	/**
	 * Formats the epoch-millisecond value with the given pattern in the JVM default zone; an
	 * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getLocalDateTime(String format, long msec)
	{
		SimpleDateFormat df = new SimpleDateFormat(format);
		Date curTime = new Date(msec);
		return df.format(curTime);
	}
	

	//----- 현재 년도
	public String getYr()
	{
	    String year=null;
	    int currentYear = 0;
	    Calendar calendar =null;
	    calendar = Calendar.getInstance();
	    currentYear = calendar.get(Calendar.YEAR);
	    year = String.valueOf(currentYear);
    	return year;	    
	}

	public int getYr_i()
	{
	    int currentYear = 0;
	    Calendar calendar =null;
	    calendar = Calendar.getInstance();
	    currentYear = calendar.get(Calendar.YEAR);
    	return currentYear;	    
	}

	//----- 현재 월
	public String getMo()
	{
		int currentMon = 0;
		String mon = null;
	    Calendar calendar = Calendar.getInstance();
	    // Calendar.MONTH is zero-based, so January reads 0 and is returned as "01".
	    currentMon = calendar.get(Calendar.MONTH)+1;
	    mon = currentMon < 10 ? "0"+currentMon : String.valueOf(currentMon);
	    return mon;
	}
	
	public int getMo_i()
	{
		int currentMon = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentMon = calendar.get(Calendar.MONTH)+1;	    
	    return currentMon;
	}
	
	//----- 현재 일	
	public String getDd()
	{
		String day = null;
		int currentDay = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentDay = calendar.get(Calendar.DAY_OF_MONTH);
	    day = currentDay < 10 ? "0"+currentDay : String.valueOf(currentDay);
	    return day;
	}

	public int getDd_i()
	{
		int currentDay = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentDay = calendar.get(Calendar.DAY_OF_MONTH);
	    
	    return currentDay;
	}

	
	//----- 현재 시각
	public String getHr()
	{
	    String hour = null;
	    int currentHour = 0;
	    Calendar calendar = Calendar.getInstance();
	    // HOUR_OF_DAY runs from 0 to 23, so 3 PM returns "15", not "03".
	    currentHour = (calendar.get(Calendar.HOUR_OF_DAY)); 
	    hour = currentHour < 10 ? "0"+currentHour : String.valueOf(currentHour);
	    return hour;
	}
	
	public int getHr_i()
	{
	    int currentHour = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentHour = (calendar.get(Calendar.HOUR_OF_DAY));		    
	    return currentHour;
	}
	
	//----- 현재 분
	public String getMin()
	{
		String minute = null;
		int currentMinute = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentMinute = calendar.get(Calendar.MINUTE);
	    minute = currentMinute < 10 ? "0"+currentMinute : String.valueOf(currentMinute);
	    return minute;
	}
	
	public int getMin_i()
	{

		int currentMinute = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentMinute = calendar.get(Calendar.MINUTE);

		return currentMinute;
	}	
	
	//------ 현재 초
	public String getSec()
	{
		String sec = null;		
	    int currentSec = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentSec = calendar.get(Calendar.SECOND);
	    sec = currentSec < 10 ? "0"+currentSec : String.valueOf(currentSec);	    
    	return sec;	    
	}
	
	public int getSec_i()
	{
	    int currentSec = 0;
	    Calendar calendar = Calendar.getInstance();
	    currentSec = calendar.get(Calendar.SECOND);
	    
    	return currentSec;	 
	}
	
	public String getMilliSec()
	{
		String msec = null;
		int currentMSec = 0;
		
		Calendar calendar = Calendar.getInstance();
		currentMSec = calendar.get(Calendar.MILLISECOND);
		// Not padded: 7 ms gives "7" and 45 ms gives "45", unlike the two-digit fields above.
		msec = String.valueOf(currentMSec);
		
		return msec;
	}

	public int getMilliSec_i()
	{
		int currentMSec = 0;
		
		Calendar calendar = Calendar.getInstance();
		currentMSec = calendar.get(Calendar.MILLISECOND);
		
		return currentMSec;
	}	
	
	//경과 시간을 "mm:ss SSS" 형식으로 반환
	public String getElapseMin(long elapse_start, long elapse_end) {
		long elapse_time = 0;
		String elapse_time_str = null;
		elapse_time = elapse_end - elapse_start;
		// The difference is formatted as an epoch instant, printing only its minute, second and
		// millisecond fields. With a whole-hour zone offset, 125500 ms gives "02:05 500", and
		// hours are dropped, so 3,725,000 ms gives "02:05 000".
		SimpleDateFormat df = new SimpleDateFormat("mm:ss SSS");
		elapse_time_str = df.format(new Date( elapse_time) );
		return elapse_time_str;
	}

}
