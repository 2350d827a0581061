package com.lordara.inibase.misc;

import java.io.UnsupportedEncodingException;

/**
 * 지속적으로 적용되는 기준을 설정한다. <br>
 * 기준안은 각각 Constant pattern으로 설정하여 기획작업마다 일괄적용할수 있게 한다.
 */
public class NLSUtil{
    /**
     * ksc(euc-kr)에 대한 기준 
     */
    public static final String KOREA = "KSC5601";
    /**
     * gb2312(chinese)에 대한 기준 
     */
    public static final String CHINA = "GB2312";
    /**
     * big5(taiwan) 대한 기준
     */
    public static final String TAIWAN = "BIG5";
    /**
     * japan에 대한 기준
     */
    public static final String JAPAN = "JIS"; //iso2022jp,euc,sjis
    /**
     * ISO-Latin-1 미국,영국계를 포함한 서구어를 표현하는 기준
     */
    public static final String AMERICA = "8859_1";  //ISO-Latin-1,European
    /**
     * utf8(global) for java
     */
    public static final String UTF8 = "UTF8";  //10646 표준 
    
    /**
     * 8859_1(latin - code)로 읽은 string을 KSC5601(korean)로 interpret.
     * @param   str  변환할 데이터 값(ISO8859_1으로 encoding된 값)
     * @return  ksc5601 string
     */
    public static String toKSC(String str){
        
        String rsStr = str;
        if(str == null){
            return str;    
        }

        byte[] data = null;
        try{
            // Each char up to U+00FF becomes one byte, which undoes an ISO-8859-1 decode; those
            // bytes are then read as KSC5601. Chars above U+00FF become '?' before the re-read.
            data = str.getBytes(NLSUtil.AMERICA);  //반드시 안넘겨줄경우 OS의 종속적기본문자로 사용함
            rsStr = new String(data,NLSUtil.KOREA); 
        
        }catch(UnsupportedEncodingException e) {
            System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        
        }catch(Exception e) {
            System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        }
        return rsStr;
    }
    
    /**
     * ksc5601로 읽은 string을 8859_1(latin - code)로 interpret.
     * @param   str  변환할 데이터 값
     * @return  8859_1 string
     */
    public static String toUnicode(String str){
        String rsStr = str;
        if(str == null){
            return str;    
        }

        byte[] data = null;
        try{
            // The inverse of toKSC. KSC5601 bytes are spread one per char in U+0000 to U+00FF, so
            // one Hangul syllable becomes two chars.
            data = str.getBytes(NLSUtil.KOREA);  //반드시 안넘겨줄경우 OS의 종속적기본문자로 사용함
            rsStr = new String(data,NLSUtil.AMERICA);

        }catch(UnsupportedEncodingException e) {
            System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;

        }catch(Exception e) {
            System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        }
        return rsStr;
    }

    /**
     * String inset. 입력된 문자를 지정한 Encoding이후 UTF로 변환.
     * @param str  변환할 데이터 값
     * @param sourceEncode 원본형식
     * @return UTF8 string
     */
    public static String toUTF(String str,String sourceEncode){
        if(str == null || sourceEncode==null){
            return str;    
        }
        String rsStr = str;
        byte[] data = null;
        try{
            
            // The string is encoded in sourceEncode and the bytes are read back as UTF-8. Byte
            // runs that are not valid UTF-8 become U+FFFD. An unknown encoding name returns str
            // unchanged.
            data = str.getBytes(sourceEncode);
            rsStr = new String(data,NLSUtil.UTF8);

        }catch(UnsupportedEncodingException e) {
            System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        
        }catch(Exception e) {
            System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        }
        return rsStr;
    }

    /**
     * String inset를 OS default 에 기정의된 encoding에 의하여 UTF로 변환.<br>
     * 지정되지 않은 경우 OS의 Default Encodeing값에 의해 소스를 읽는다.
     * @param str  변환할 데이터 값
     * @return UTF8 string
     */
    public static String toUTF(String str){
        if(str == null){
            return str;    
        }
        String rsStr = str;
        byte[] data = null;
        try{
            
            // getBytes() with no argument uses the platform default charset, so the result differs
            // between hosts.
            data = str.getBytes();
            //반드시 안넘겨줄경우 OS의 종속적 Encoding 형식을 사용함
            rsStr = new String(data,NLSUtil.UTF8);

        }catch(UnsupportedEncodingException e) {
            System.err.println("매개변수를 받는 도중 인코딩 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        
        }catch(Exception e) {
            System.err.println("매개변수를 받는 도중 에러가 발생했습니다."+e);
            e.printStackTrace();
            rsStr = str;
        }
        return rsStr;
    }
}
