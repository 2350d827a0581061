package com.lordara.inibase.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties 파일 읽기 관련 유틸리티 클래스 <br>
 * Properties 클래스를 확장한 클래스이기 때문에 key,value를 String 타입으로 저장 <br>
 * String 타입 key로 String 타입으로 저장된 value값을 <br>
 * Boolean, int, long 데이터 타입으로 변환하여 반환하는 getter method 제공 <br>
 */

public class PropertiesHelper extends Properties {
    /**
     * Properties is Serializable, so the id is fixed for stored or sent instances.
     */
    private static final long serialVersionUID = -5229529108853706102L;
    
    /** List의 delimter */
    public String delim = ","; 

    /**
     * Default Constructor<br>
     */
    public PropertiesHelper() {}
    
    /**
     * Properties으로 부터 생성<br>
     */
    public PropertiesHelper(Properties prop) { super(prop); }
    
    /**
     * property 정보를 반환<br>
     * @param key 키값
     * @return 해당 key 에 대한 value
     */
    public String get(String key) { return getProperty(key); }
    
    /**
     * property 정보를 반환<br>
     * @param key 없을경우 defaultStr을 리턴
     * @param defaultStr default String 값
     * @return 해당 key 에 대한 value, default value
     */
    public String get(String key, String defaultStr){ return getProperty(key, defaultStr); }
    
    /**
     * property 정보를 반환<br>
     * @param key 키값
     * @return 해당 key 에 대한 String value
     */
    public String getString(String key){ return this.getProperty(key); }
    
    /**
     * property 정보를 반환<br>
     * @param key 없을경우 defaultStr을 리턴
     * @param defaultStr default String 값
     * @return 해당 key 에 대한 String value, default String value
     */
    public String getString(String key, String defaultStr){ return this.getProperty(key, defaultStr); }
    
    /**
     * property 정보를 반환<br>
     * @param key 키값
     * @return 해당 key 에 대한 boolean value
     */
    public boolean getBoolean(String key){
        boolean bool = false;
        try{
            // Boolean(String) yields true only for "true" in any case. A missing key or any other
            // text gives false, not an exception.
            bool = new Boolean(this.getProperty(key)).booleanValue();
        }catch(Exception e){
            throw new IllegalArgumentException("Illegal Boolean Key : " + key);
        }
        return bool;
    }
    
    /**
     * property 정보를 반환<br>
     * @param key 없을경우 defaultBool을 리턴
     * @param defaultBool default boolean 값
     * @return 해당 key 에 대한 boolean value, default boolean value
     */
    public boolean getBoolean(String key, boolean defaultBool){
        boolean bool = false;
        try{
            String value = this.getProperty(key);
            if(value == null) return defaultBool;
            // Any value other than "true" in any case returns false, not defaultBool. Only a
            // missing key gives the default.
            bool = new Boolean(value).booleanValue();
        }catch(Exception e){
            return defaultBool;
        }
        return bool;
    }
    
    /**
     * property 정보를 반환<br>
     * @param key 키값
     * @return 해당 key 에 대한 int value
     */
    public int getInt(String key){
        int integer = -1;
        try{
            // A missing key or non-numeric text becomes IllegalArgumentException. The value is not
            // trimmed, so "8 " fails.
            integer = Integer.parseInt(this.getProperty(key));
        }catch(Exception e){
            throw new IllegalArgumentException("Illegal Integer Key : " + key);
        }
        return integer;
    }
    
    /**
     * property 정보를 반환<br>
     * @param key 없을경우 default int 값을 리턴
     * @param defaultInt default int 값
     * @return 해당 key 에 대한 int value, default int value
     */
    public int getInt(String key, int defaultInt) {
        int integer = -1;
        try{
            // A missing key, non-numeric text or an out-of-range number all return defaultInt.
            integer = Integer.parseInt(this.getProperty(key));
        }catch(Exception e){
            return defaultInt;
        }
        return integer;
    }
    
    /**
     * property 정보를 반환<br>
     * @param key 키값
     * @return 해당 key 에 대한 long value
     */
    public long getLong(String key) {
        long lnum = -1;
        try{
            // A missing key or text that Long.parseLong rejects becomes IllegalArgumentException.
            lnum = Long.parseLong(this.getProperty(key));
        }catch(Exception e){
            throw new IllegalArgumentException("Illegal Integer Key : " + key);
        }
        return lnum;
    }
    
    /**
     * property 정보를 반환<br>
     * @param key 없을경우 defaultLong을 리턴
     * @param defaultLong default long 값
     * @return 해당 key 에 대한 long value, default long value
     */
    public long getLong(String key, long defaultLong) {
        long lnum = -1;
        try{
            // A missing key, non-numeric text or an out-of-range number all return defaultLong.
            lnum = Long.parseLong(this.getProperty(key));
        }catch(Exception e){
            return defaultLong;
        }
        return lnum;
    }

    /**
     * property 정보를 반환<br>
     * @param key 없을경우 null
     * @return 해당 key 에 대한 List value, null
     */
    public List getList(String key){
        // A missing or empty value returns null, never an empty list.
        String value = getString(key);
        if(value!=null && value.length()>0){
            List strList = new ArrayList();
            // Each character of delim is a separate delimiter, so ",;" splits on either one. Empty
            // tokens are dropped: "a,,b" gives [a, b]. Tokens are trimmed, so "a, ,b" gives [a,
            // "", b].
            StringTokenizer tokens = new StringTokenizer(value,delim);
            while(tokens.hasMoreTokens()){
                strList.add(tokens.nextToken().trim());
            }
            return strList;
        }else{
            return null;
        }
    }
    
    /**
     * List 토크나이저의 delimter를 설정<br>
     * @param reset List 토크나이저를 확인하는 delimter
     */
    public void setDelim(String reset) { delim = reset; }
    
    /**
     * 현재 delimter를 반환.
     * @return 현재 delimter String
     */
    public String getDelim() { return delim; }
}
