package com.lordara.inibase.misc;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * 날짜에 관련된 기지의 속성변환에 관한 기능을 제공한다. 
 */
public class DateUtil{
    
    /**
     * Demo driver that prints each helper's output for the current time; it takes no arguments.
     * Its getWeekend calls feed in text built with the default locale and re-render it in each
     * listed locale.
     */
    public static void main(String[] args) {

        System.out.println("getLocalDateTime(format) => "+DateUtil.getLocalDateTime("yyyyMMddHHmmss"));
        System.out.println("getDatewithSpan(10(long),format) => "+DateUtil.getDatewithSpan(10L,DateUtil.getLocalDateTime("yyyyMMdd")));
        System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd), 10(long), format) => "+DateUtil.getDatewithSpan(DateUtil.getLocalDateTime("yyyyMMdd"),10,"yyyy/MM/dd"));
        System.out.println("getDatewithSpan(10(long)) => "+DateUtil.getDatewithSpan(10L));
        System.out.println("getDatewithSpan(getLocalDateTime(yyyyMMdd),10(int)) => "+DateUtil.getDatewithSpan(DateUtil.getLocalDateTime("yyyyMMdd"),10));
        System.out.println("getKSTDate()  => "+DateUtil.getKSTDate());
        System.out.println("getKSTDate(format)  => "+DateUtil.getKSTDate("yyyyMMdd"));
        System.out.println("getKSTDateTime() => "+DateUtil.getKSTDateTime());
        System.out.println("getKSTDateTime(format) => "+DateUtil.getKSTDateTime("yyyy-MM-dd"));
        System.out.println("convertDateType(getLocalDateTime(yyyyMMdd)) => "+DateUtil.makeDateType(DateUtil.getLocalDateTime("yyyyMMdd")));
        System.out.println("convertDateTimeType(getLocalDateTime(yyyyMMddHHmmss)) => "+DateUtil.convertDateTimeType(DateUtil.getLocalDateTime("yyyyMMddHHmmss")));
        System.out.println("convertDateType(getLocalDateTime(yyyy-MM-dd)) => "+DateUtil.convertDateType(DateUtil.getLocalDateTime("yyyy-MM-dd")));
        System.out.println("convertDateFormat(getLocalDateTime(yyyyMMdd),format)) => "+DateUtil.convertDateFormat(DateUtil.getLocalDateTime("yyyyMMdd"),"yyyy-MM-dd"));
        System.out.println("convertDateFormat(getLocalDateTime(yyyyMMddHHmmss),format)) => "+DateUtil.convertDateFormat("20020430","yyyy-MM-dd hh:mm:ss"));
        System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEE)"),"yyyy/MM/dd (EEE)",java.util.Locale.KOREAN));
        System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEE)"),"yyyy/MM/dd (EEE)",java.util.Locale.ENGLISH));
        System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEE)"),"yyyy/MM/dd (EEE)",java.util.Locale.CHINESE));
        System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEE)"),"yyyy/MM/dd (EEE)",java.util.Locale.JAPANESE));
        System.out.println("getWeekend(yyyyMMdd,format(Short),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEE)"),"yyyy/MM/dd (EEE)",java.util.Locale.FRENCH));
        System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEEE)"),"yyyy/MM/dd (EEEE)",java.util.Locale.KOREAN));
        System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEEE)"),"yyyy/MM/dd (EEEE)",java.util.Locale.ENGLISH));
        System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEEE)"),"yyyy/MM/dd (EEEE)",java.util.Locale.CHINESE));
        System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEEE)"),"yyyy/MM/dd (EEEE)",java.util.Locale.JAPANESE));
        System.out.println("getWeekend(yyyyMMdd,format(Full),langage) => "+DateUtil.getWeekend(DateUtil.getLocalDateTime("yyyy/MM/dd (EEEE)"),"yyyy/MM/dd (EEEE)",java.util.Locale.FRENCH));

    }
    
    /**
     * 서버의 현재 시간을 다양한 포맷으로 얻는다. <br>
     * 개별적으로 각 노드마다 시간이 다를 수 있으므로 경우에 따라 전달하지 않음. 
     * @param format Simple성 포맷 string
     * @return 현재 시간을 format에 따라 string객체로 리턴한다.
     */
    public static String getLocalDateTime(String format) {
        // Each call builds a new formatter in the JVM default time zone and locale.
        // SimpleDateFormat keeps mutable state, so one shared instance would not be usable across
        // threads.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        return formatter.format(date);
    }
    
    /**
     * 전달받은 long type 시간을 다양한 포맷으로 얻는다.<br>
     * 서버, 클라이언트등 전달시 여러가지 case가 있으므로 경우에 따라 전달하지 않음.
     * @param format Simple성 포맷 string
     * @param currentMillis millisecond 시간
     * @return 전달받은 시간을 format에 따라 string객체로 리턴한다.
     */
    public static String getLocalDateTime(String format, long currentMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(currentMillis);
        return formatter.format(date);
    }
    
    /**
     * 서버의 현재 날짜로 부터 시간적 지연을 구해서 string객체로 리턴한다. <br>
     * 검색시 날짜앞뒤에 대한 계산을 쉽게 하기 위함<br>
     * 개별적으로 각 노드마다 시간이 다를 수 있으므로 경우에 따라 전달하지 않음.
     * @param elapsedDay 일 단위 지연
     * @return elapsedDay에 의해 계산되어진 날짜를 yyyy-MM-dd string 객체로 리턴한다.
     */
    public static String getDatewithSpan(long elapsedDay){
        //비교하고자 하는 날짜를 계산한다.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
        // Fixed +9h offset (9*60*60*1000 = 32,400,000 ms) with no daylight-saving rules, so the
        // result does not depend on the JVM default zone.
        formatter.setTimeZone(new java.util.SimpleTimeZone(9*60*60*1000,"KST"));
        
        //1day,1hr,1min,1sec,1millisec
        long elapsed = 1*60*60*1000*24*1;
        //+(day),-(before day)
        elapsed = elapsed*elapsedDay;
        
        //현재기준시간값을 계산하여 계산된 날짜를 얻는다.
        long time = System.currentTimeMillis() ;
        // Adding whole 24-hour spans moves exactly one calendar day per span, because the offset
        // above never shifts. For example, elapsedDay -7 subtracts 604,800,000 ms and keeps the
        // time of day.
        time = time + elapsed;
        Date date = new Date (time);
        
        return formatter.format(date);
    }
    
    /**
     * 서버의 현재 날짜로 부터 시간적 지연을 구해서 string객체로 리턴한다. <br>
     * 검색시 날짜앞뒤에 대한 계산을 쉽게 하기 위함
     * @param elapsedDay 일 단위 지연
     * @param format 결과 포맷
     * @return elapsedDay에 의해 계산되어진 시간을 string 객체로 format에 의해 리턴한다.
     */
    public static String getDatewithSpan(long elapsedDay, String format){
        //비교하고자 하는 날짜를 계산한다.
        SimpleDateFormat formatter = new SimpleDateFormat (format);
        // Same fixed +9h offset as the yyyy-MM-dd variant, applied to the caller's pattern.
        formatter.setTimeZone(new java.util.SimpleTimeZone(9*60*60*1000,"KST"));
        
        //1day,1hr,1min,1sec,1millisec
        long elapsed = 1*60*60*1000*24*1;
        //+(day),-(before day)
        elapsed = elapsed*elapsedDay;
        
        //현재기준시간값을 계산하여 계산된 날짜를 얻는다.
        long time = System.currentTimeMillis() ;
        time = time + elapsed;
        Date date = new Date (time);
        
        return formatter.format(date);
    }
    
    /**
     * 서버의 현재 시간으로 부터 시간적 지연을 구해서 string객체로 리턴한다. <br>
     * format 형식에 맞춰서 전달한다.
     * @param elapsedHour 시간 단위 지연
     * @param format 결과 포맷
     * @return elapsedHour에 의해 계산되어진 시간을 string 객체로 리턴한다.
     */
    public static String getHourwithSpan(long elapsedHour,String format){
        //비교하고자 하는 날짜를 계산한다.
        // (hh 12시간제)(HH 24시간제)
        SimpleDateFormat formatter = new SimpleDateFormat (format); //HH:mm:ss
        // One hour is 3,600,000 ms, so elapsedHour 2 adds 7,200,000. Negative values go back in
        // time.
        formatter.setTimeZone(new java.util.SimpleTimeZone(9*60*60*1000,"KST"));
        
        //시간으로 설정
        long elapsed = 1*60*60*1000*1;
        //+(hour),-(before hour)
        elapsed = elapsed*elapsedHour;
        
        //현재기준시간값을 계산하여 계산된 날짜를 얻는다.
        long time = System.currentTimeMillis() ;
        time = time + elapsed;
        Date date = new Date (time);
        
        return formatter.format(date);
    }
    
    /**
     * 지정된 String객체로부터 시간적 지연을 구해서 string객체로 리턴한다. <br>
     * 정상적인 문자값이 전달되지 않았을경우 exception + 전달된 입력값 리턴 
     * ** 검색날짜는 전달받은 입력값과 동일 시간임을 유의 
     * @param dateTime String type의 날짜 20021205 yyyyMMdd
     * @param elapsedDay 일 단위 지연
     * x-2002/2/5
     * x-2002.2.5
     * @return elapsedDay에 의해 계산되어진 날짜를 yyyyMMdd string 객체로 리턴한다.
     */
    public static String getDatewithSpan(String dateTime, int elapsedDay){
        String calTime = "";
        try{
            //입력된 날짜를 계산한다.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
            // A failed parse returns null rather than throwing. setTime then throws, and the catch
            // hands back dateTime unchanged. Only a prefix is read, so "20021205abc" parses and
            // "2002/2/5" does not. Parsing is lenient, so month 13 rolls into the next year.
            Date cd = formatter.parse (dateTime, new ParsePosition (0));

            Calendar cal = Calendar.getInstance(java.util.Locale.KOREA);
            cal.clear();
            cal.setTime(cd);
            // The add carries across month and year ends: "20021231" plus 1 gives "20030101".
            cal.add(cal.DAY_OF_MONTH,elapsedDay);
            calTime = formatter.format(cal.getTime());
            
        }catch (Exception e){
            e.printStackTrace();
            return dateTime;
        }
        return calTime;
    }
    
    /**
     * 지정된 String객체로부터 시간적 지연을 구해서 string객체로 리턴한다. <br>
     * 정상적인 문자값이 전달되지 않았을경우 exception + 전달된 입력값 리턴
     * ** 검색날짜는 전달받은 입력값과 동일 시간임을 유의
     * @param dateTime String type의 날짜 20021205 yyyyMMdd
     * @param elapsedDay 일 단위 지연
     * @param format 결과 포맷 <regspec.>"yyyyMMddHHmmssE"
     * x-2002/2/5
     * x-2002.2.5
     * @return elapsedDay에 의해 계산되어진 시간을 string 객체로 리턴한다.
     */
    public static String getDatewithSpan(String dateTime, int elapsedDay, String format){
        String calTime = "";
        try{
            //입력된 날짜를 계산한다.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
            // An invalid pattern throws here, before any parsing, and the input is returned. The
            // parsed value has no time part, so HH, mm and ss always print as zeros.
            SimpleDateFormat modifyFormatter = new SimpleDateFormat (format);
            Date cd = formatter.parse (dateTime, new ParsePosition (0));

            Calendar cal = Calendar.getInstance(java.util.Locale.KOREA);
            cal.clear();
            cal.setTime(cd);
            cal.add(cal.DAY_OF_MONTH,elapsedDay);
            //format
            calTime = modifyFormatter.format(cal.getTime());
        }catch (Exception e){
            e.printStackTrace();
            return dateTime;
        }
        return calTime;
        
    }
    
    /**
     * 현재 날짜를 얻는다.(시스템 기본 시간대)
     * @return 현재날짜를 yyyy-MM-dd format으로 리턴
     */
    public static String getKSTDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date ();
        return formatter.format(date);
    }
    
    /**
     * 현재 날짜를 얻는다.(지정된 포맷사용, 시스템 기본 시간대) 
     * @param inFormat Simple성 포맷 string
     * @return 현재날짜를 format에 맞춰 리턴
     */
    public static String getKSTDate(String inFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(inFormat);
        Date date = new Date ();
        return formatter.format(date);
    }
    
    /**
     * 현재 날짜 시간을 얻는다.(시스템 기본 시간대)
     * @return 현재시간을 yyyy-MM-dd hh:mm:ss format으로 리턴
     */
    public static String getKSTDateTime(){
        // hh is the 12-hour clock and there is no am/pm marker, so 13:05:00 prints as 01:05:00.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date ();
        return formatter.format(date);
    }
    
    /**
     * 현재 날짜 시간을 얻는다.(지정된 포맷사용, 시스템 기본 시간대) 
     * @param inFormat Simple성 포맷 string
     * @return 현재날짜를 format에 맞춰 리턴
     */
    public static String getKSTDateTime(String inFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(inFormat);
        Date date = new Date ();
        return formatter.format(date);
    }
    
    /**
     * String시간을 포맷팅하여 리턴한다.(Global 시간으로)
     * @param formatDate yyyyMMdd형식의 시간
     * @return "-" 처리된 날짜
     */
    public static String makeDateType(String formatDate) {
        // Only the length is checked, not the digits. "invalid length" comes back as an ordinary
        // value and is never thrown. "20021205" gives "2002-12-05".
        if(formatDate==null || formatDate.length()==0) return "";
        if(formatDate.length()!=8) return "invalid length";
        String YY = formatDate.substring(0,4);
        String MM = formatDate.substring(4,6);
        String DD = formatDate.substring(6,8);
        StringBuffer result = null;
        result = new StringBuffer(YY).append("-").append(MM).append("-").append(DD);
        return result.toString();
    }
    
    /**
     * String시간을 포맷팅하여 리턴한다.(Global 시간으로)
     * @param date YYYYMMDDHHMMSS형식의 시간
     * @return "-" 처리된 날짜, ":"처리된 시간 (2002-10-12 01:30:33)
     */
    public static String convertDateTimeType(String date) {
        // There is no null check here, so a null argument throws NullPointerException.
        // "20021012013033" gives "2002-10-12 01:30:33".
        if(date.length()==0) return "";
        if(date.length()!=14) return "invalid length";
        String YY = date.substring(0,4);
        String MM = date.substring(4,6);
        String DD = date.substring(6,8);
        String HH = date.substring(8,10);
        String MI = date.substring(10,12);
        String SS = date.substring(12,14);
        StringBuffer result = null;
        result = new StringBuffer(YY).append("-").append(MM).append("-").append(DD).append(" ").
                append(HH).append(":").append(MI).append(":").append(SS);
        return result.toString();
    }
    
    /**
     * String시간을 포맷팅하여 리턴한다.(yyyy-mm-dd 형식을 미국date형식으로 변환)
     * @param date yyyy-mm-dd 형식의 시간
     * @return MM/DD/YYYY 형식의 시간
     */
    public static String convertDateType(String date) {
        if(date==null || date.length()==0) return "";
        if(date.length()!=10) return "invalid length";
        // Fixed offsets skip whatever characters sit at index 4 and 7. "2002-10-12" gives
        // "10/12/2002".
        String YY = date.substring(0,4);
        String MM = date.substring(5,7);
        String DD = date.substring(8,10);
        StringBuffer result = null;
        result = new StringBuffer(MM).append("/").append(DD).append("/").append(YY);
        return result.toString();
    }
    
    /**
     * 전달받은 날짜 포멧을 지정된 포맷으로 리턴함
     * @param   formatDate      수정할 날짜값
     * @param   format          적용될 날짜포맷값
     * @return  String          포맷팅된 날짜값(Exception발생시 formatDate리턴)
     */
    public static String convertDateFormat(String formatDate, String format){
        String modifyDay = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
            // If the parse fails it returns null, and the catch returns formatDate as given.
            Date cd = formatter.parse (formatDate, new ParsePosition (0));

            Calendar cal = Calendar.getInstance();
            cal.setTime(cd);

            //format
            SimpleDateFormat modifyFormatter = new SimpleDateFormat (format);
            modifyDay = modifyFormatter.format(cal.getTime());

        }catch (Exception e) {
            System.err.println("Error of transFormatDate = "+e.getMessage());
            return formatDate;
        }
        return modifyDay;
    }
    
    /**
     * 해당날짜의 요일을 구한다. 
     * 날짜 표시 양식 정의 yyyy년 MM월 dd일 (a) EEE 
     * @param srcTime format 형식의 날짜 string
     * @param format 날짜값 포맷 (yyyy/MM/dd), 파싱과 출력에 함께 사용
     * @param currentLocale 날짜형식 (Locale.KOREAN, Locale.English, Locale.CHINESE, Locale.JAPANESE, Locale.CHINESE, Locale.FRENCH)
     * Locale.KOREAN => [2000년_03월_17일_(금)] 
     * a=오전과 오후  yyyy년 MM월 dd일 (a) EEE
     * @return String 날짜 표시 문자형
     * 
     */  
    public static String getWeekend(String srcTime,String format,java.util.Locale currentLocale) {
        /*  날짜 표시 양식 정의 */
        if (format == null) format = "yyyyMMdd"; // 포맷 기본값
        // The same pattern parses srcTime in the default locale and then prints it in
        // currentLocale. Text such as weekday names must therefore be in the default locale's
        // language to parse.
        SimpleDateFormat formatter = new SimpleDateFormat (format);
        /*  해당 string시간의 포맷정밀도 만큼 날짜처리를 함. invalid format check */
        Date cd = formatter.parse (srcTime, new ParsePosition (0));
        // Unparseable input is returned unchanged.
        if (cd == null) return srcTime;
        /* calendar에 적용 */
        Calendar cal = Calendar.getInstance();
        cal.setTime(cd);
        
        /* Date Formatting */
        SimpleDateFormat formatter3 =
              new SimpleDateFormat (format, currentLocale);
        return formatter3.format(cal.getTime());
    }
    
    /**
     * 현재 날짜를 지정된 포맷과 Locale로 구한다. 
     * 날짜 표시 양식 정의 yyyy년 MM월 dd일 (a) EEE 
     * @param format 날짜값 포맷 (yyyy/MM/dd) 
     * @param currentLocale 날짜형식 (Locale.KOREAN, Locale.English, Locale.CHINESE, Locale.JAPANESE, Locale.CHINESE, Locale.FRENCH)
     * Locale.KOREAN => [2000년_03월_17일_(금)] 
     * a=오전과 오후  yyyy년 MM월 dd일 (a) EEE
     * @return String 날짜 표시 문자형 
     */
    public static String getNowForamtDate (String format,java.util.Locale currentLocale) {
        /* Calendar */
        Calendar cal = Calendar.getInstance();
            
        /* Date Formatting */
        SimpleDateFormat formatter3 =
              new SimpleDateFormat (format, currentLocale);
        return formatter3.format(cal.getTime());
    }
    
    
     /**
     * 요청한 시간대의 날짜를 얻는다.(GMT time)
     * @return 현재 GMT 기준 시간을 dd MMM yyyy 'GMT'형식
     * 
     */
    public static String getGMTDate() {
        // Locale.US fixes the month abbreviation to English whatever the JVM locale is.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date today = new Date();
        return dateFormat.format(today);
    }
    
    /**
     * 요청한 시간대의 날짜를 얻는다.(GMT time)
     * @param format Simple성 포맷 string
     * @return 현재 GMT 기준 시간을 format'GMT'형식
     * 
     */
    public static String getGMTDate(String format) {
        // The suffix is a quoted literal, so "yyyy-MM-dd" gives something like "2002-12-05 GMT".
        DateFormat dateFormat = new SimpleDateFormat(format + " 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date today = new Date();
        return dateFormat.format(today);
    }
    
    
    /**
     * 요청한 시간대의 날짜시간을 얻는다.(GMT time)
     * @return 현재GMT 기준 시간을 dd MMM yyyy HH:mm:ss 'GMT' 형식
     */
    public static String getGMTDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date today = new Date();
        return dateFormat.format(today);
    }
    
    
    /**
     * 요청한 시간대의 날짜시간을 얻는다.(GMT time)
     * @param format Simple성 포맷 string
     * @return 현재GMT 기준 시간을 format'GMT' 형식
     */
    public static String getGMTDateTime(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format + " 'GMT'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date today = new Date();
        return dateFormat.format(today);
    }
    
     /**
     * <pre>
     * 설명 : 해당 월의 마지막 날짜를 구하는 method.
     * 주의 : month parameter는 1~12이어야 한다.
     * ex) getLastDay("2002","2") 하면 28 (2월 28일)이 리턴
     * </pre>
     * @param year 년도
     * @param month 월
     * @return String value
     */
    public static String getLastDay(String year , String month) {

        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based, so a 1-based month lands on the first day of the following
        // month. Stepping back one day gives the requested month's last day. ("2002","2") sets
        // March 1 and yields "28". ("2002","12") rolls to January 1, 2003 and yields "31".
        // Non-numeric input throws NumberFormatException.
        cal.set(Integer.parseInt(year),Integer.parseInt(month),1);
        cal.add(cal.DATE,-1);

        return String.valueOf(cal.get(cal.DATE));

    }
}
