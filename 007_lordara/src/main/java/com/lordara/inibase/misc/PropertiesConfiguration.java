/*
 * Caches the Properties of each configuration file in a static map keyed by its path, and reloads
 * a file only when its last-modified time differs from the one stored with it. configFileCompare
 * reads the timestamp and checks the cached entry under a shared lock; otherwise it calls
 * loadServer, which reads the file, passes the result to PropertyConfigurator.configure and
 * returns it. The timestamp is then stored inside that same Properties under the lm_time key, so
 * callers also see that entry.
 */
package com.lordara.inibase.misc;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * 기능 변경에 따른 파일시간을 비교해서 내용을 수정한다.
 */
public class PropertiesConfiguration{
    /**
     * Shared by every instance; maps a file path to its loaded Properties.
     */
    private static Properties memoriProperties = new Properties();
    /**
     * A string literal is interned, so locking on it serialises calls from all instances, not just
     * this one.
     */
    String LM_TIME = "lm_time";
    public Properties configFileCompare(String filePath) throws Exception{ 
        Properties prop = null;
        Properties properties = null;
        File temp = null;
        long lmDate = 0L;
        String tempStr = null;
        // lastModified gives 0 for a missing file, so no cache hit can occur for it and loadServer
        // then throws.
        String lm_date = String.valueOf((new File(filePath)).lastModified());

        boolean nothing = false;
        //as-is의 시간비교를 한다.
        synchronized(LM_TIME){
            if((properties = (Properties)memoriProperties.get(filePath)) != null){
                // Compares decimal strings, e.g. a stored "1700" against a current "1700", which
                // means a hit and the cached object is returned.
                if (((String)properties.get(LM_TIME)).equals(lm_date)){
                    nothing = true;
                }
            }
            //nothing
            if (nothing){
                System.out.println("nothing");
            }else{
                // A fresh object replaces the cached one; references handed out earlier keep the
                // values they had.
                properties = loadServer(filePath);
                properties.put(LM_TIME,lm_date);
                memoriProperties.put(filePath,properties);
            }
        }
        return properties;
    }

    private Properties loadServer(String filePath)throws Exception{
        FileInputStream  input  = null;
        BufferedInputStream  bis    = null;
        File file = new File(filePath);
        Properties properties = new Properties();
        try{
            if(file.exists() && file.canRead()){
                input = new  FileInputStream(file);
                bis   = new BufferedInputStream(input);
                properties.load(bis);
            }else{
                throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
            }   
        }catch(Exception e)    {
            // Every failure inside the try, including a read error, is rethrown with this one
            // message.
            throw new Exception("설정파일이 존재 하지 않거나, 읽을 수 없습니다.");
        }finally{
             try {
                if(bis != null){
                    bis.close();
                }
            }catch(Exception ignore){
            }
            
            try {
                input.close();
            }catch(Exception ignore){
            }
        }
        // Reached only after a successful read, so it runs once per reload.
        PropertyConfigurator.configure(properties);
        return properties;
    }
    
    public static void main(String[] args)throws Exception{
        Properties inisafesql = null;
        PropertiesConfiguration  pc = new PropertiesConfiguration();
        // The first argument is the file path; with none, a fixed default path is used.
        inisafesql = pc.configFileCompare(args.length > 0 ? args[0] : "D:/lordaraSource/WSAD/NewCVSProject/INISAFECertCenter(Public)_new/properties/INICertCenter.properties");
        System.out.println(inisafesql.getProperty("OPPRA_SERVER"));
        System.out.println(inisafesql.getProperty("OPPRA_PORT.OPPRA.01"));
        
    }
    
}
